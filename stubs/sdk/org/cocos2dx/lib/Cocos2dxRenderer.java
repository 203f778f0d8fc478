package org.cocos2dx.lib;

/** Stand-in for the cocos2d-x engine's renderer: the engine is not part of this build. */
public class Cocos2dxRenderer {
}
