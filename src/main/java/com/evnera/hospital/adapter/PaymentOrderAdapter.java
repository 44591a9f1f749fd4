package com.evnera.hospital.adapter;

/**
 * 缴费订单列表适配器：PaymentRecordActivity 只声明，不使用
 */
public class PaymentOrderAdapter {
}
