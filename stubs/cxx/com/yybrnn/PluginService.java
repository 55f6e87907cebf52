// Stand-in for the share/pay plugin app's bound service: it prints each request bundle's keys and
// values on one line and does nothing else.
package cxx.com.yybrnn;

import android.os.Bundle;

import com.cxx.aidl.PluginInterface;

import java.util.TreeSet;

public class PluginService extends PluginInterface.Stub {
    @Override
    public void sendRequest(Bundle data) {
        StringBuilder line = new StringBuilder("PluginService.sendRequest");
        for (String key : new TreeSet<>(data.keySet())) {
            line.append(' ').append(key).append('=').append(data.get(key));
        }
        System.out.println(line);
    }
}
