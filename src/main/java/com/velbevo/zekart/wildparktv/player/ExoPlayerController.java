/*
 * An empty deprecated class with no members or behaviour.
 */
package com.velbevo.zekart.wildparktv.player;

@Deprecated
public class ExoPlayerController {
}
