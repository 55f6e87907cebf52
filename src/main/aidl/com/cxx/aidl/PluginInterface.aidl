package com.cxx.aidl;

import android.os.Bundle;

// Served by the plugin app's bound service; each request is one bundle.
interface PluginInterface {
    void sendRequest(in Bundle data);
}
