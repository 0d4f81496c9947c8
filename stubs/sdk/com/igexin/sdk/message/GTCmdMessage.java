// Stand-in for Getui's GTCmdMessage: a command result (never produced here).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
