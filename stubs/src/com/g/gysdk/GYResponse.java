// Stand-in for GeYan one-key login's GYResponse (com.g.gysdk): a plain value object; msg is JSON text.
package com.g.gysdk;

public class GYResponse {
    private final boolean success;
    private final int code;
    private final String gyuid;
    private final String operator;
    private final String msg;

    public GYResponse(boolean success, int code, String gyuid, String operator, String msg) {
        this.success = success;
        this.code = code;
        this.gyuid = gyuid;
        this.operator = operator;
        this.msg = msg;
    }

    public boolean isSuccess() { return success; }
    public int getCode() { return code; }
    public String getGyuid() { return gyuid; }
    /** "CM", "CU" or "CT"; null when no operator answered. */
    public String getOperator() { return operator; }
    public String getMsg() { return msg; }

    @Override
    public String toString() {
        return "GYResponse{success=" + success + ", code=" + code + ", gyuid='" + gyuid + "', operator='"
                + operator + "', msg=" + msg + "}";
    }
}
