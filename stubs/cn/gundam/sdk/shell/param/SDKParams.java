// Stand-in for the channel game SDK: the parameters of a call, by name.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
