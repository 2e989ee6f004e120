/*
 * Runs as a test rather than as an app. It waits until the banner adapter is set, taps both eye
 * buttons to reveal the balance and limit, and then prints the user, both amounts and the banner
 * count to standard output. Without the system property it uses a fixed default username.
 */
package com.lorririo.motekar;

import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;

/** Starts the app for -Dusername (README): MainActivity against the backend stand-in, and prints its home screen. */
public class MulaiAplikasi extends BackendTest {
    @Test
    public void mulai() throws Exception {
        String username = System.getProperty("username", "budi");
        MainActivity a = buka(username);
        ViewPager2 header = a.findViewById(R.id.headerPager);
        tunggu(() -> header.getAdapter() != null);
        a.findViewById(R.id.btnIntip).performClick();
        a.findViewById(R.id.btnIntipLimit).performClick();
        System.out.println("Pengguna: " + username
                + "\nSaldo: " + ((TextView) a.findViewById(R.id.txtSaldo)).getText()
                + "\nSisa limit: " + ((TextView) a.findViewById(R.id.txtLimit)).getText()
                + "\nBanner: " + header.getAdapter().getItemCount() + " gambar");
    }
}
