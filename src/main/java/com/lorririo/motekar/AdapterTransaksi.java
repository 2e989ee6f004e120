/*
 * Binds ModelTransaksi rows to item_transaksi views for a ListView, filling four TextViews with
 * each row's date, account, description and amount.
 */
package com.lorririo.motekar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterTransaksi extends ArrayAdapter<ModelTransaksi> {
    public AdapterTransaksi(Context context, List<ModelTransaksi> listData) {
        // Resource 0 is passed because getView below inflates item_transaksi itself, so
        // ArrayAdapter's own view creation is never used.
        super(context, 0, listData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; all four fields are overwritten below, so no text
        // from an earlier row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_transaksi, parent, false);
        }
        ModelTransaksi m = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtTanggal)).setText(m.tanggal);
        ((TextView) convertView.findViewById(R.id.txtAkun)).setText(m.akun);
        ((TextView) convertView.findViewById(R.id.txtUraian)).setText(m.uraian);
        ((TextView) convertView.findViewById(R.id.txtJumlah)).setText("Rp. " + m.jumlah);
        return convertView;
    }
}
