/*
 * Passes onCreate straight to BaseActivity and adds no behaviour of its own.
 */
package com.pririfen;

import android.os.Bundle;

import com.pririfen.base.BaseActivity;

public class LoginActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
