package kd.epm.eb.common.shrek.service;

/**
 * Services of the cubes (shrek) of a model.
 */
public class ShrekCubeServiceHelper {
}
