// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMImageElem: the local path of the sent image (all devices share this JVM's files).
package com.tencent.imsdk.v2;

public class V2TIMImageElem {
    private final String path;

    V2TIMImageElem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
