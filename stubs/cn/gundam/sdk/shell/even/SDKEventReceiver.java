// Stand-in for the channel game SDK: the base of an event receiver; its @Subscribe methods get the
// events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
