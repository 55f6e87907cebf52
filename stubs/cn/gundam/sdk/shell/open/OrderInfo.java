// Stand-in for the channel game SDK: the order that a pay event carries.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
}
