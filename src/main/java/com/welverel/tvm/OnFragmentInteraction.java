/*
 * Callback contract letting a fragment pass key–value data to its host.
 */
package com.welverel.tvm;

import java.util.Map;

public interface OnFragmentInteraction {
    void interaction(Map<String, Object> data);
}
