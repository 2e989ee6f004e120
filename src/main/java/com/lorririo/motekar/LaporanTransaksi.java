/*
 * Lists the user's transaction report and reloads it from the server on every change to the search
 * field. Each response is parsed into ModelTransaksi rows kept in listData, which AdapterTransaksi
 * shows. Before each new request, all pending ones are cancelled, so only the newest search fills
 * the list. The queue is stopped when the activity is destroyed.
 */
package com.lorririo.motekar;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LaporanTransaksi extends AppCompatActivity {
    public static final String TAG_USERNAME="username";
    ListView lvdata;
    EditText eCari;
    TextView fa_cari;
    Cursor data;
    ListAdapter listwo;
    AdapterTransaksi adapter;
    Typeface font;
    /**
     * The adapter holds this same list object. loadData changes it in place and then notifies the
     * adapter, so the field must never be reassigned.
     */
    List<ModelTransaksi> listData = new ArrayList<ModelTransaksi>();
    String username;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laporan_transaksi);
        username = getIntent().getStringExtra("username");
        // Lets the layout draw behind a transparent status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        fa_cari=findViewById(R.id.fa_cari);
        lvdata=findViewById(R.id.listView);
        eCari = findViewById(R.id.txtCari);
        ImageButton btnBack = findViewById(R.id.btn_back);
        // Loads an icon font from assets and applies it to the search label.
        font= Typeface.createFromAsset(getAssets(),"fa.ttf");
        fa_cari.setTypeface(font);
        adapter = new AdapterTransaksi(this, listData);
        lvdata.setAdapter(adapter);
        requestQueue = Volley.newRequestQueue(this);
        // The first load sends an empty "cari" parameter.
        loadData("");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        eCari.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke; the cancel in loadData keeps these requests from
                // piling up.
                loadData(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    private void loadData(String keyword) {
        // Uri.encode escapes the keyword, so "biaya kantor" is sent as "biaya%20kantor".
        String url = "https://app.service-host.example/app/android_link/get_laporan_transaksi.php?username=" + username + "&cari=" + Uri.encode(keyword);
        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    // The list is cleared and rebuilt from the response. A row missing any of the
                    // five keys throws before add, so the whole row is left out.
                    listData.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject obj = response.getJSONObject(i);
                            ModelTransaksi m = new ModelTransaksi();
                            m.id = obj.getString("id");
                            m.tanggal = obj.getString("tgl_transaksi");
                            m.akun = obj.getString("uraian_akun");
                            m.uraian = obj.getString("uraian_pengeluaran");
                            m.jumlah = obj.getString("jumlah");
                            listData.add(m);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                },
                error -> Toast.makeText(this, "Gagal load data", Toast.LENGTH_SHORT).show()
        );
        // Typing "abc" starts three requests. Cancelling the earlier ones stops a slow "ab"
        // response from overwriting the "abc" results.
        requestQueue.cancelAll(r -> true);
        requestQueue.add(request);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's worker threads along with the activity.
        requestQueue.stop();
    }
}
