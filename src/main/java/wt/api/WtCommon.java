package wt.api;

/**
 * What the program offers a plug-in screen; NavController implements it.
 */
public interface WtCommon {
}
