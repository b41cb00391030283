/*
 * Holds a single map from integer keys to strings, null until assigned.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

import java.util.Map;

public class DownSamplesLinkDescriptor {
    public Map<Integer, String> downSamples = null;
}
