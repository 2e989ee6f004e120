/*
 * Tests the transaction report screen, opened the way the home menu opens it, against the local
 * backend. It checks the row layout of a user's list, a search that filters again as text is
 * typed, a toast when the server is down, and the back button. Rows are read through the adapter's
 * getView, with the four row fields joined by "|".
 */
package com.lorririo.motekar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;

public class LaporanTransaksiTest extends BackendTest {
    /** The screen as HomeFragment's btn_transaksi opens it. */
    static LaporanTransaksi laporan(String username) {
        MainActivity a = buka(username);
        a.findViewById(R.id.btn_transaksi).performClick();
        // The intent that the home button started is replayed into a new LaporanTransaksi, so the
        // username extra reaches it.
        return Robolectric.buildActivity(LaporanTransaksi.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    static String baris(ListView list, int i) {
        // With no convertView, getView inflates a fresh row, whatever the ListView has laid out
        // itself.
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.txtTanggal)).getText() + "|" + ((TextView) v.findViewById(R.id.txtAkun)).getText()
                + "|" + ((TextView) v.findViewById(R.id.txtUraian)).getText() + "|" + ((TextView) v.findViewById(R.id.txtJumlah)).getText();
    }

    @Test
    public void daftarTransaksiPengguna() throws Exception {
        ListView list = laporan("budi").findViewById(R.id.listView);
        // This user has three transactions, and the first row shows its amount unformatted after
        // "Rp. ".
        tunggu(() -> list.getAdapter().getCount() == 3);
        assertEquals("2026-11-02|Belanja Barang|Kertas HVS A4|Rp. 150000", baris(list, 0));
    }

    @Test
    public void cariMenyaringSaatDiketik() throws Exception {
        LaporanTransaksi l = laporan("sari");
        ListView list = l.findViewById(R.id.listView);
        tunggu(() -> list.getAdapter().getCount() == 2);
        long threads = volleyThreads();
        EditText cari = l.findViewById(R.id.txtCari);
        cari.setText("kereta");
        // The looper is not run here, so the answer to the first search stays pending while the
        // second text is typed.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20); // until the answer to "kereta" waits on the main thread
        }
        List<Integer> tampil = new ArrayList<>();
        // The observer is registered after the first search, so only later list updates are
        // recorded.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                tampil.add(list.getAdapter().getCount());
            }
        });
        // Upper case must still match, since the search ignores case.
        cari.setText("RAPAT");
        tunggu(() -> list.getAdapter().getCount() == 1);
        // Exactly one list update, with one row, reaches the list, so the pending answer to the
        // earlier search caused no update.
        assertEquals(List.of(1), tampil);
        assertEquals("2026-11-18|Konsumsi Rapat|Snack rapat bulanan|Rp. 1250000", baris(list, 0));
        // Typing in the search field must not start another RequestQueue.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void backendMatiMenampilkanToast() throws Exception {
        // The shared server is stopped so the screen's request fails. The finally block starts a
        // new one and stores it in the static field for the other tests and the closing stop.
        backend.stop(0);
        try {
            laporan("budi");
            tunggu(() -> "Gagal load data".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend = Backend.start();
        }
    }

    @Test
    public void tombolKembaliMenutupLayar() {
        LaporanTransaksi l = laporan("budi");
        l.findViewById(R.id.btn_back).performClick();
        // isFinishing shows that the back button called finish.
        assertTrue(l.isFinishing());
    }
}
