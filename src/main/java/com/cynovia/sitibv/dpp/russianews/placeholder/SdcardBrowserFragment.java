/*
 * Declares an empty support-library Fragment with no fields or behavior of its own.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder;

import android.support.v4.app.Fragment;

public class SdcardBrowserFragment extends Fragment {
}
