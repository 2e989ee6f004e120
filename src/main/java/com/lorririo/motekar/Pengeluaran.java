/*
 * Empty activity opened from the home menu, adding nothing to AppCompatActivity.
 */
package com.lorririo.motekar;

import androidx.appcompat.app.AppCompatActivity;

public class Pengeluaran extends AppCompatActivity {
}
