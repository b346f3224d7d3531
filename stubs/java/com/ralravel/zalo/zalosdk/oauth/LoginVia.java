// Stand-in for the Zalo SDK's LoginVia: how the login screen signs in.
package com.ralravel.zalo.zalosdk.oauth;

public enum LoginVia {
    APP_OR_WEB
}
