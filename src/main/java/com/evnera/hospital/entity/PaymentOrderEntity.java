package com.evnera.hospital.entity;

/**
 * 缴费订单：PaymentRecordActivity 只声明，不使用
 */
public class PaymentOrderEntity {
}
