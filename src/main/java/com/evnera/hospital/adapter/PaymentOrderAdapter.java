package com.evnera.hospital.adapter;

public class PaymentOrderAdapter {
}
