/*
 * Shows the user's masked balance and limit, which are fetched from a server and refreshed every
 * 30 seconds; eye buttons reveal the real values. It also fills a header pager and three ad pagers
 * from JSON arrays of image URLs and advances them automatically. Every request goes through one
 * Volley queue created with the view. The balance and limit loops use their own handlers, and all
 * pagers share slideHandler. onDestroyView stops the loops, clears slideHandler, cancels and stops
 * the queue, so the next onCreateView must build everything again. Menu buttons open other
 * activities and pass the username along.
 */
package com.lorririo.motekar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose state lives in fields that onCreateView sets and onDestroyView tears down.
 */
public class HomeFragment extends Fragment {
    TextView txtSaldo, txtLimit;
    ImageView btnIntip,btnIntipLimit;
    /**
     * The flag decides whether txtSaldo shows the mask or saldoAsli. saldoAsli keeps the last good
     * server value and starts at 0, so revealing it before the first response shows "Rp. 0".
     */
    boolean isSaldoVisible = false;
    double saldoAsli = 0;
    /**
     * Same pair for the limit: loadLimit fills limitAsli, and the flag chooses between the mask
     * and the formatted value.
     */
    boolean isLimitVisible = false;
    double limitAsli = 0;
    String username;
    Handler saldoHandler;
    Runnable saldoRunnable;
    Handler limitHandler;
    Runnable limitRunnable;
    RequestQueue requestQueue;
    /**
     * One handler on the main looper for all four pager loops, so removeCallbacksAndMessages(null)
     * in onDestroyView stops all of them in one call.
     */
    Handler slideHandler = new Handler(Looper.getMainLooper());
    NestedScrollView scrollView;
   AppBarLayout appBar;
   WebView webrekap;
    public static final String TAG_USERNAME="username";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    public HomeFragment() {
    }
    /**
     * The two strings go into the fragment's arguments, so they survive recreation, and onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The queue must be created here and not in onCreate, because onDestroyView stops it and a
        // recreated view needs a live one.
        requestQueue = Volley.newRequestQueue(requireContext());
        // Reads the username from the host activity's intent. It goes into the balance and limit
        // URLs and into every intent started from here.
        username = getActivity().getIntent().getStringExtra("username");
        txtSaldo = view.findViewById(R.id.txtSaldo);
        btnIntip = view.findViewById(R.id.btnIntip);
        txtLimit = view.findViewById(R.id.txtLimit);
        btnIntipLimit = view.findViewById(R.id.btnIntipLimit);
        // Both amounts start masked; the real numbers appear only after an eye tap.
        txtLimit.setText("Rp. *********");
        txtSaldo.setText("Rp. *********");
        // Each refresh loop posts its runnable at once and that runnable calls the loader again,
        // so each value is fetched right away and then every 30 seconds.
        loadSaldo();
        startAutoRefreshSaldo();
        loadLimit();
        startAutoRefreshLimit();
        // Toggles between the mask and the last fetched value. It makes no request, so the value
        // shown can be up to one refresh period old.
        btnIntip.setOnClickListener(v -> {
            if (isSaldoVisible) {
                txtSaldo.setText("Rp. *********");
                btnIntip.setImageResource(R.drawable.ic_eye);
                isSaldoVisible = false;
            } else {
                txtSaldo.setText("Rp. " + formatRupiah(saldoAsli));
                btnIntip.setImageResource(R.drawable.ic_eye_off);
                isSaldoVisible = true;
            }
        });
        btnIntipLimit.setOnClickListener(v -> {
            if (isLimitVisible) {
                txtLimit.setText("Rp. *********");
                btnIntipLimit.setImageResource(R.drawable.ic_eye);
                isLimitVisible = false;
            } else {
                txtLimit.setText("Rp. " + formatRupiah(limitAsli));
                btnIntipLimit.setImageResource(R.drawable.ic_eye_off);
                isLimitVisible = true;
            }
        });
        appBar = view.findViewById(R.id.appBarHome);
        scrollView = view.findViewById(R.id.homeScroll);
        // Past 50 px of scroll the app bar slides in, and back near the top it slides out.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > 50) {
                showAppBar();
            } else {
                hideAppBar();
            }
        });
        // Each pager is loaded by its own request and fills in on its own when its response
        // arrives.
        loadHeaderBanner(view);
        loadIklan1(view);
        loadIklan2(view);
        loadIklan3(view);
         /*Pengeluaran*/
            ImageView pengeluaran=view.findViewById(R.id.btn_pengeluaran);
            pengeluaran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   openPengeluaran();
                }
            });
        /*Penarikan*/
            LinearLayout mulai=view.findViewById(R.id.l_mulai);
            mulai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPenarikan();
                }
            });
        /*Penarikan*/
        ImageView penarikan=view.findViewById(R.id.btn_penarikan);
        penarikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openPenarikan();
            }
        });
        /*Transaksi*/
        ImageView transaksi=view.findViewById(R.id.btn_transaksi);
        transaksi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTransaksi();
            }
        });
        /*Monitoring SKKO*/
        ImageView monitoring=view.findViewById(R.id.btn_monitoring);
        monitoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonitoring();
            }
        });
        return view;
    }

    /**
     * Expects a JSON object with a boolean "status" and a numeric "saldo". saldoAsli is only
     * overwritten when status is true. Malformed JSON or a missing key is caught and logged, and
     * the old value stays. Network errors are ignored.
     */
    private void loadSaldo() {
        String url = "https://service-host.example/motekar/app/android_link/get_saldo.php?username=" + username;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status")) {
                            saldoAsli = obj.getDouble("saldo");
                            // While masked, only the field changes, and the next reveal shows the
                            // new number.
                            if (isSaldoVisible) {
                                txtSaldo.setText("Rp. " + formatRupiah(saldoAsli));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        requestQueue.add(request);
    }

    /**
     * Same flow as loadSaldo, but reads "sisa_limit" into limitAsli and updates txtLimit only
     * while it is revealed.
     */
    private void loadLimit() {
        String url = "https://service-host.example/motekar/app/android_link/get_limit.php?username=" + username;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getBoolean("status")) {
                            limitAsli = obj.getDouble("sisa_limit");
                            if (isLimitVisible) {
                                txtLimit.setText("Rp. " + formatRupiah(limitAsli));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                });
        requestQueue.add(request);
    }

    /**
     * The runnable fetches and then reposts itself, so the loop never ends on its own. Only
     * removeCallbacks in onDestroyView stops it, which is why the handler and runnable are kept in
     * fields.
     */
    private void startAutoRefreshLimit() {
        limitHandler = new Handler(Looper.getMainLooper());
        limitRunnable = new Runnable() {
            @Override
            public void run() {
                loadLimit();
                limitHandler.postDelayed(this, 30000);
            }
        };
        limitHandler.post(limitRunnable);
    }

    /**
     * Same self-reposting 30-second loop for the balance, stopped the same way.
     */
    private void startAutoRefreshSaldo() {
        saldoHandler = new Handler(Looper.getMainLooper());
        saldoRunnable = new Runnable() {
            @Override
            public void run() {
                loadSaldo();
                saldoHandler.postDelayed(this, 30000);
            }
        };
        saldoHandler.post(saldoRunnable);
    }

    /**
     * The Indonesian locale groups thousands with dots and uses a comma for decimals, so 1500000
     * becomes "1.500.000" and 2500.5 becomes "2.500,5". The caller adds the "Rp. " prefix.
     */
    private String formatRupiah(double number) {
        Locale localeID = new Locale("in", "ID");
        NumberFormat format = NumberFormat.getNumberInstance(localeID);
        return format.format(number);
    }

    private void showAppBar() {
        // Skips the animation when the bar is already fully shown, because the scroll listener
        // calls this on every scroll event.
        if (appBar.getAlpha() == 1f) return;
        appBar.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(250)
                .start();
    }

    private void hideAppBar() {
        // The bar moves up by its own height, so it leaves the screen completely while it fades.
        // If the height is still 0 before layout, it only fades.
        if (appBar.getAlpha() == 0f) return;
        appBar.animate()
                .translationY(-appBar.getHeight())
                .alpha(0f)
                .setDuration(250)
                .start();
    }
    /**
     * Expects a JSON array of strings. Entries that fail to read are skipped, so the list can be
     * shorter than the array. The adapter gets the shared queue, and the dots are bound only after
     * the adapter is set.
     */
    private void loadHeaderBanner(View view) {
        ViewPager2 pager = view.findViewById(R.id.headerPager);
        DotsIndicator dots = view.findViewById(R.id.dotsIndicator);
        String url = "https://app.service-host.example/app/android_link/banner_home.php";
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            urls.add(response.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    HeaderSliderAdapter adapter =
                            new HeaderSliderAdapter(requestQueue, urls);
                    pager.setAdapter(adapter);
                    dots.setViewPager2(pager);
                    // The slide count comes from the parsed list, so an empty array gives a loop
                    // that never moves the pager.
                    startAutoSlide(pager, urls.size());
                },
                error -> {
                    // The pager is left without an adapter, and no slide loop is started.
                    Log.e("BANNER", "Gagal load banner");
                }
        );
        requestQueue.add(request);
    }
    /**
     * Same pattern as the header banner, but slides every 8 seconds.
     */
    private void loadIklan1(View view) {
        ViewPager2 iklan1 = view.findViewById(R.id.cv_iklan1);
        DotsIndicator dotsIklan1 = view.findViewById(R.id.dot_iklan1);
        String url = "https://app.service-host.example/app/android_link/banner_iklan1.php";
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            urls.add(response.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    HeaderSliderAdapter adapter =
                            new HeaderSliderAdapter(requestQueue, urls);
                    iklan1.setAdapter(adapter);
                    dotsIklan1.setViewPager2(iklan1);
                    startAutoSlideIklan1(iklan1, urls.size());
                },
                error -> {
                    Log.e("BANNER", "Gagal load banner");
                }
        );
        requestQueue.add(request);
    }
    private void loadIklan2(View view) {
        ViewPager2 iklan2 = view.findViewById(R.id.cv_iklan2);
        DotsIndicator dotsIklan2 = view.findViewById(R.id.dot_iklan2);
        String url = "https://app.service-host.example/app/android_link/banner_iklan2.php";
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            urls.add(response.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    HeaderSliderAdapter adapter =
                            new HeaderSliderAdapter(requestQueue, urls);
                    iklan2.setAdapter(adapter);
                    dotsIklan2.setViewPager2(iklan2);
                    // Uses the same 8-second slider as the first ad pager.
                    startAutoSlideIklan1(iklan2, urls.size());
                },
                error -> {
                    Log.e("BANNER", "Gagal load banner");
                }
        );
        requestQueue.add(request);
    }
    private void loadIklan3(View view) {
        ViewPager2 iklan3 = view.findViewById(R.id.cv_iklan3);
        DotsIndicator dotsIklan3 = view.findViewById(R.id.dot_iklan3);
        String url = "https://app.service-host.example/app/android_link/banner_iklan3.php";
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            urls.add(response.getString(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    HeaderSliderAdapter adapter =
                            new HeaderSliderAdapter(requestQueue, urls);
                    iklan3.setAdapter(adapter);
                    dotsIklan3.setViewPager2(iklan3);
                    // Uses the same 8-second slider as the other ad pagers.
                    startAutoSlideIklan1(iklan3, urls.size());
                },
                error -> {
                    Log.e("BANNER", "Gagal load banner");
                }
        );
        requestQueue.add(request);
    }

    /**
     * pos lives in the runnable and does not follow the pager, so manual swipes don't reset it.
     * With total 3, the first tick after 4 seconds goes to page 1, then 2, then 0. With total 0,
     * the loop keeps rescheduling without moving.
     */
    private void startAutoSlide(ViewPager2 pager, int total) {
        Runnable runnable = new Runnable() {
            int pos = 0;
            @Override
            public void run() {
                if (total > 0) {
                    pos = (pos + 1) % total;
                    pager.setCurrentItem(pos, true);
                }
                slideHandler.postDelayed(this, 4000);
            }
        };
        slideHandler.postDelayed(runnable, 4000);
    }

    /**
     * Same loop as startAutoSlide with an 8-second period; all three ad pagers use it.
     */
    private void startAutoSlideIklan1(ViewPager2 pager, int total) {
        Runnable runnable = new Runnable() {
            int pos = 0;
            @Override
            public void run() {
                if (total > 0) {
                    pos = (pos + 1) % total;
                    pager.setCurrentItem(pos, true);
                }
                slideHandler.postDelayed(this, 8000);
            }
        };
        slideHandler.postDelayed(runnable, 8000);
    }

    /**
     * Opens the screen with the username under TAG_USERNAME. The other open methods follow the
     * same pattern.
     */
    private void openPengeluaran() {
        Intent home = new Intent(getActivity(), Pengeluaran.class);
        home.putExtra(TAG_USERNAME, username);
        startActivity(home);
    }
    private void openPenarikan() {
        Intent home = new Intent(getActivity(), Penarikan.class);
        home.putExtra(TAG_USERNAME, username);
        startActivity(home);
    }
    private void openTransaksi() {
        Intent home = new Intent(getActivity(), LaporanTransaksi.class);
        home.putExtra(TAG_USERNAME, username);
        startActivity(home);
    }
    /**
     * Shows the info dialog instead of starting an activity.
     */
    private void openPersekot() {
        showInfo();
    }
    private void openMonitoring() {
        Intent home = new Intent(getActivity(), MonitoringSkko.class);
        home.putExtra(TAG_USERNAME, username);
        startActivity(home);
    }
    /**
     * The dialog cannot be cancelled by back or outside taps, so only OK closes it. The null
     * negative button adds no second button.
     */
    private void showInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setCancelable(false);
        builder.setMessage("Menu ini akan segera Hadir");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNegativeButton((null), null);
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * The loops are removed first, so they post no new requests. Cancelling everything means no
     * late response reaches the views of the destroyed layout. The queue is then stopped, and a
     * new one is made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (saldoHandler != null) {
            saldoHandler.removeCallbacks(saldoRunnable);
        }
        if (limitHandler != null) {
            limitHandler.removeCallbacks(limitRunnable);
        }
        slideHandler.removeCallbacksAndMessages(null);
        requestQueue.cancelAll(r -> true);
        requestQueue.stop();
    }
}
