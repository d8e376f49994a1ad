package com.ixtedex.api.model.annotations;

/**
 * Parsed from the info JSON of a DFP app event.
 */
public class DFPAction {

    public String webUrl;
}
