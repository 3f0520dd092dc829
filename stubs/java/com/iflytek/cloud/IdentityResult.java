// Stand-in for iFlytek MSC SDK (com.iflytek.cloud.IdentityResult): a JSON answer of the identity service.
package com.iflytek.cloud;

public class IdentityResult {
    private final String resultString;

    public IdentityResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
