/*
 * Callback interface with a single login-screen method.
 */
package com.netease.npsdk.usercenter;

/**
 * Handed in by the caller of this library to hear of its login screens.
 */
public interface NPLoginListener {
    void loginUiClose();
}
