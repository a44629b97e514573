/*
 * Interface that receives the ParsedResponse once submitted data is accepted.
 */
package com.s.core.analytics;

import com.s.core.model.ParsedResponse;

/**
 * 数据提交成功回调
 */
public interface Callback {

    void onSuccess(ParsedResponse response);
}
