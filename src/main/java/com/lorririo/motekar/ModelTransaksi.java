/*
 * Holds one transaction row, with every field kept as a string.
 */
package com.lorririo.motekar;

public class ModelTransaksi {
    String id, tanggal, akun, uraian, jumlah;
}
