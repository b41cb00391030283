/*
 * A position as top and left integers plus a card type string; all start null.
 */
package com.cynovia.sitibv.dpp.russianews.model.vo;

public class IslandDescriptor {
    public Integer top = null;
    public Integer left = null;
    public String cardType = null;
}
