// Stand-in for the channel game SDK: the screen orientation the game asks for.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
