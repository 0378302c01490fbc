package com.belsazo.sdk.model.api.bean;

/**
 * Base of the api beans, such as RunRecordShare; it holds nothing of its own.
 */
public class BaseBean {
}
