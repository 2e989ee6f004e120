/*
 * Checks HomeFragment inside MainActivity against the local backend. It covers the masked balance
 * and limit that a tap reveals and a balance reload every 30 seconds that starts no new queue. It
 * also covers zeros for an unknown user, four banner sliders with dots that advance on their own,
 * work that stops when the fragment goes, an app bar that fades with scrolling, and menu buttons
 * that pass the username on. The helpers read the first fragment, a TextView's text and the
 * resource an ImageView's drawable was made from.
 */
package com.lorririo.motekar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;

import org.junit.Test;

public class HomeFragmentTest extends BackendTest {
    static HomeFragment home(MainActivity a) {
        // MainActivity adds only HomeFragment, so it is the first fragment.
        return (HomeFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    static String teks(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int ikon(MainActivity a, int id) {
        // getCreatedFromResId gives the drawable resource the icon was set from, so it can be
        // compared with R.drawable values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mulai() {
        MainActivity a = buka("budi");
        assertEquals("budi", home(a).username);
        // Before any tap both amounts are masked, whatever the backend has already returned.
        assertEquals("Rp. *********", teks(a, R.id.txtSaldo));
        assertEquals("Rp. *********", teks(a, R.id.txtLimit));
    }

    /** Tap: the amount with ic_eye_off; tap again: masked with ic_eye. */
    static void intip(MainActivity a, int tombol, int nominal, String terlihat) {
        a.findViewById(tombol).performClick();
        assertEquals(terlihat, teks(a, nominal));
        assertEquals(R.drawable.ic_eye_off, ikon(a, tombol));
        a.findViewById(tombol).performClick();
        assertEquals("Rp. *********", teks(a, nominal));
        assertEquals(R.drawable.ic_eye, ikon(a, tombol));
    }

    @Test
    public void saldoDiintipDanDibacaLagiTiap30Detik() throws Exception {
        MainActivity a = buka("budi");
        HomeFragment home = home(a);
        // saldoAsli turns positive once the balance answer has been applied, and the revealed text
        // groups thousands with dots.
        tunggu(() -> home.saldoAsli > 0);
        intip(a, R.id.btnIntip, R.id.txtSaldo, "Rp. 2.500.000");
        // This count must be the same after the reload, so the 30-second refresh reuses the
        // existing RequestQueue.
        long threads = volleyThreads();
        // Zeroing the field means the next positive value can only come from an answer that
        // arrived after the 30-second tick.
        home.saldoAsli = 0;
        // idleFor moves the looper clock forward, so the delayed reload runs without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        tunggu(() -> home.saldoAsli > 0);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void sisaLimitDiintip() throws Exception {
        MainActivity a = buka("sari");
        HomeFragment home = home(a);
        tunggu(() -> home.limitAsli > 0);
        intip(a, R.id.btnIntipLimit, R.id.txtLimit, "Rp. 3.500.000");
    }

    @Test
    public void penggunaTakDikenalTetapNol() throws Exception {
        // A username with no rows in the backend data gets a status false answer from both amount
        // requests.
        MainActivity a = buka("tidak_ada");
        ViewPager2 header = a.findViewById(R.id.headerPager);
        tunggu(() -> header.getAdapter() != null);
        // One more second of looper time lets the balance and limit answers be handled before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.btnIntip).performClick();
        a.findViewById(R.id.btnIntipLimit).performClick();
        // Revealing shows Rp. 0 rather than the mask, so the amounts stay at zero when the answer
        // has status false.
        assertEquals("Rp. 0", teks(a, R.id.txtSaldo));
        assertEquals("Rp. 0", teks(a, R.id.txtLimit));
    }

    @Test
    public void bannerBerisiGambarDenganTitikDanBergeserSendiri() throws Exception {
        MainActivity a = buka("budi");
        // Each row holds a pager id, its dot indicator id and the expected page count: 3 for the
        // header and 2 for each ad slot.
        int[][] banner = {{R.id.headerPager, R.id.dotsIndicator, 3}, {R.id.cv_iklan1, R.id.dot_iklan1, 2},
                {R.id.cv_iklan2, R.id.dot_iklan2, 2}, {R.id.cv_iklan3, R.id.dot_iklan3, 2}};
        for (int[] b : banner) {
            ViewPager2 pager = a.findViewById(b[0]);
            tunggu(() -> pager.getAdapter() != null);
            assertEquals(b[2], pager.getAdapter().getItemCount());
            // The first child of the indicator holds one dot view per page.
            assertEquals(b[2], ((ViewGroup) ((ViewGroup) a.findViewById(b[1])).getChildAt(0)).getChildCount());
        }
        ViewPager2 header = a.findViewById(R.id.headerPager);
        RecyclerView halaman = (RecyclerView) header.getChildAt(0);
        // Waits until the first header page has its bitmap, so the image request has been answered
        // before the clock is moved.
        tunggu(() -> halaman.getChildCount() > 0 && ((ImageView) halaman.getChildAt(0)).getDrawable() != null);
        // After 4 seconds the header has moved one page and cv_iklan1 has not. Another 4 seconds
        // moves cv_iklan1, so the ad slot advances later than the header.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, header.getCurrentItem());
        assertEquals(0, ((ViewPager2) a.findViewById(R.id.cv_iklan1)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.cv_iklan1)).getCurrentItem());
    }

    static void tutup(MainActivity a) {
        // commitNow removes the fragment at once, so its view is destroyed before the looper runs
        // again.
        a.getSupportFragmentManager().beginTransaction().remove(home(a)).commitNow();
    }

    @Test
    public void sliderBerhentiSaatBerandaDitutup() throws Exception {
        MainActivity a = buka("budi");
        ViewPager2 header = a.findViewById(R.id.headerPager);
        tunggu(() -> header.getAdapter() != null);
        tutup(a);
        // Four seconds of looper time after the removal must leave the header on page 0, so the
        // slide callbacks stop with the fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, header.getCurrentItem());
    }

    @Test
    public void bannerYangDatangSetelahBerandaDitutupDiabaikan() throws Exception {
        MainActivity a = buka("budi");
        HomeFragment home = home(a);
        // Detaching destroys the fragment's view while the fragment itself stays added.
        a.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(home).commitNow(); // its new view asks for the banners
        ViewPager2 header = a.findViewById(R.id.headerPager);
        Thread.sleep(1000); // they come while the main thread is busy,
        tutup(a); // which lets the user leave first
        // This runs the banner answers that arrived during the sleep, after the fragment is
        // already gone.
        shadowOf(Looper.getMainLooper()).idle();
        // The header never gets an adapter, so those late banner answers were dropped.
        assertNull(header.getAdapter());
    }

    @Test
    public void appBarMunculSaatDigulirDanHilangDiAtas() {
        MainActivity a = buka("budi");
        NestedScrollView scroll = a.findViewById(R.id.homeScroll);
        View appBar = a.findViewById(R.id.appBarHome);
        // Scrolled 100 pixels down, the app bar must be fully opaque, and back at 10 pixels fully
        // transparent.
        scroll.scrollTo(0, 100);
        // The second of looper time lets the fade animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, appBar.getAlpha(), 0f);
        scroll.scrollTo(0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, appBar.getAlpha(), 0f);
    }

    @Test
    public void menuMembukaLayarnyaDenganUsername() {
        MainActivity a = buka("budi");
        // Each row pairs a menu view with the activity it must start; l_mulai opens Penarikan just
        // as btn_penarikan does.
        Object[][] menu = {{R.id.btn_pengeluaran, Pengeluaran.class}, {R.id.btn_penarikan, Penarikan.class},
                {R.id.l_mulai, Penarikan.class}, {R.id.btn_transaksi, LaporanTransaksi.class},
                {R.id.btn_monitoring, MonitoringSkko.class}};
        for (Object[] m : menu) {
            a.findViewById((Integer) m[0]).performClick();
            // getNextStartedActivity also takes the intent off Robolectric's list, so each round
            // sees only its own click.
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertNotNull(intent);
            assertEquals(((Class<?>) m[1]).getName(), intent.getComponent().getClassName());
            assertEquals("budi", intent.getStringExtra("username"));
        }
    }
}
