// Stand-in for Baidu Map SDK's LogoPosition (the SDK's own spelling).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionRightBottom
}
