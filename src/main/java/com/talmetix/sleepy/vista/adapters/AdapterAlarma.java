/*
 * Shows a list of Alarma entries in a RecyclerView, one row per entry, with a cycle count, the
 * sleep hours and the alarm time. Rows count down: the first row gets the highest cycle number and
 * the last gets 1. Taps on a row's clickable layout are passed back as the row's adapter position
 * through OnItemClickListener, and getItem turns that position into the entry.
 */
package com.talmetix.sleepy.vista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.modelo.Alarma;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AdapterAlarma extends RecyclerView.Adapter<AdapterAlarma.ViewHolder> {

    /**
     * Replaced wholesale by updateList; the adapter keeps the list object it is given, not a copy.
     */
    private ArrayList<Alarma> dataList;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public AdapterAlarma(Context context, ArrayList<Alarma> dataList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.dataList = dataList;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_cycle_list, null, false);
        return new ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public Alarma getItem(int position) {
        return dataList.get(position);
    }

    /**
     * notifyDataSetChanged redraws every row, which also refreshes the countdown numbers that
     * depend on the list size.
     */
    public void updateList(ArrayList<Alarma> newList) {
        dataList = newList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout relativeLayout;
        private TextView txtCiclos, txtHoras, txtAlarma;

        public ViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.clickLayout);
            relativeLayout.setOnClickListener(this);
            txtCiclos = itemView.findViewById(R.id.txtCiclos);
            txtHoras = itemView.findViewById(R.id.txtHoras);
            txtAlarma = itemView.findViewById(R.id.btnAlarma);
        }

        public void bind(Alarma alarma) {
            // hh is the 12-hour hour and a is the locale's AM/PM marker, so 14:30 shows as 02:30
            // PM.
            SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");
            // The count shown is getItemCount() - position, so with a list of 6 the last row
            // shows 1; that row uses the singular label.
            if (getItemCount() - getAdapterPosition() != 1)//ciclo en plural
                txtCiclos.setText((getItemCount() - getAdapterPosition()) + " " + context.getResources().getString(R.string.detailsCycles));
            else //Ciclo en singular
                txtCiclos.setText((getItemCount() - getAdapterPosition()) + " " + context.getResources().getString(R.string.detailsCycle));
            // The legend string is joined directly to the hours, with no space added here.
            txtHoras.setText(context.getResources().getString(R.string.detailsSleepTimeLegend) + alarma.getHoras() + " hrs.");
            txtAlarma.setText(formatTime.format(alarma.getAlrarma()));
        }

        @Override
        public void onClick(View view) {
            // Uses the adapter's listener field, not the constructor argument. Both hold the same
            // object, since onCreateViewHolder passes the adapter's own field in.
            onItemClickListener.onClick(getAdapterPosition());
        }
    }

    /**
     * Receives the adapter position of a tapped row; getItem with that position returns its
     * Alarma.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
