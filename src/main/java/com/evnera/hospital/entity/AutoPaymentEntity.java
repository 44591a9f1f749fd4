package com.evnera.hospital.entity;

public class AutoPaymentEntity {
}
