/*
 * Shows the saved sleep records for the last week, the last month or all time as a list, a line
 * chart of cycles per record, and three averages. currentView remembers which range the user
 * picked, so onResume can reload that same range and pick up records added while the fragment was
 * away. The range buttons swap the list and redraw the chart. Tapping a list item deletes that
 * record from storage and from the list, then redraws the chart and the averages. All views are
 * found through the host activity, not through the inflated view.
 */
package com.talmetix.sleepy.vista.pantallas;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmetix.sleepy.R;
import com.talmetix.sleepy.controlador.provider.DaoRegistro;
import com.talmetix.sleepy.modelo.Registro;
import com.talmetix.sleepy.utils.MyPreferences;
import com.talmetix.sleepy.vista.adapters.AdapterHistorial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.eazegraph.lib.charts.ValueLineChart;
import org.eazegraph.lib.models.ValueLinePoint;
import org.eazegraph.lib.models.ValueLineSeries;

public class Historial extends Fragment implements View.OnClickListener, AdapterHistorial.OnItemClickListener {

    private ValueLineChart mCubicValueLineChart;
    /**
     * A single series object is reused for every redraw; its color comes from the theme.
     */
    private ValueLineSeries series;
    private MyPreferences preferences;

    private DaoRegistro daoRegistro;
    private AdapterHistorial adapterHistorial;
    private ArrayList<Registro> dataList;
    private TextView txtHistorialPromedioSemana, txtHistorialPromedioTodo, txtHistorialPromedioMes;
    private LinearLayout btnHistorialSemana, btnHistorialMes, btnHistorialTodo;

    private static final int VIEW_WEEK = 0;
    private static final int VIEW_MONTH = 1;
    private static final int VIEW_ALL = 2;
    /**
     * Starts on the week range, which matches the list loaded in onViewCreated.
     */
    private int currentView = VIEW_WEEK;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_historial,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        preferences = new MyPreferences(Objects.requireNonNull(getActivity()));

        mCubicValueLineChart = getActivity().findViewById(R.id.cubiclinechart);
        series = new ValueLineSeries();

        // A theme outside these three leaves the series color unset here.
        switch (preferences.getCustomTheme()){
            case "blue":
                series.setColor(0xFF039BE5);
                break;

            case "pink":
                series.setColor(0xFFE91E63);
                break;

            case "green":
                series.setColor(0xFF81C784);
                break;
        }

        btnHistorialSemana = getActivity().findViewById(R.id.btnHistorialSemana);
        btnHistorialSemana.setOnClickListener(this);
        btnHistorialMes = getActivity().findViewById(R.id.btnHistorialMes);
        btnHistorialMes.setOnClickListener(this);
        btnHistorialTodo = getActivity().findViewById(R.id.btnHistorialTodo);
        btnHistorialTodo.setOnClickListener(this);

        txtHistorialPromedioSemana = getActivity().findViewById(R.id.txtHistorialPromedioSemana);
        txtHistorialPromedioMes = getActivity().findViewById(R.id.txtHistorialPromedioMes);
        txtHistorialPromedioTodo = getActivity().findViewById(R.id.txtHistorialPromedioTodo);

        RecyclerView mRecyclerView = getActivity().findViewById(R.id.recyclerViewHistorial);

        daoRegistro = new DaoRegistro(getActivity());
        // The first load uses the week range to agree with the initial value of currentView.
        dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_WEEK);

        adapterHistorial = new AdapterHistorial(getActivity(),dataList,this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapterHistorial);

        actualizarGrafica();
        actualizarPromedio();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the range stored in currentView; onResume also runs right after the first view
        // setup, so the first load happens twice.
        switch (currentView){
            case VIEW_WEEK:
                dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_WEEK);
                adapterHistorial.updateList(dataList);
                break;

            case VIEW_MONTH:
                dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_MOUNTH);
                adapterHistorial.updateList(dataList);
                break;

            case VIEW_ALL:
                dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_ALL);
                adapterHistorial.updateList(dataList);
                break;
        }

        actualizarGrafica();
        actualizarPromedio();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            // Replays the chart animation each time the fragment is shown again.
            mCubicValueLineChart.startAnimation();
        }
    }

    @Override
    public void onClick(View v) {

        // Used for the highlight; any value other than blue or pink falls through to the green
        // accent.
        String customColor = preferences.getCustomTheme();

        switch (v.getId()){
            case R.id.btnHistorialMes:
                currentView = VIEW_MONTH;

                if (customColor.equals("blue")) {
                    btnHistorialMes.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else if (customColor.equals("pink")) {
                    btnHistorialMes.setBackgroundColor(getResources().getColor(R.color.colorAccentPink));
                } else {
                    btnHistorialMes.setBackgroundColor(getResources().getColor(R.color.colorAccentGreen));
                }

                // Only the chosen range button stays highlighted; the other two are cleared.
                btnHistorialSemana.setBackgroundColor(Color.TRANSPARENT);
                btnHistorialTodo.setBackgroundColor(Color.TRANSPARENT);
                dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_MOUNTH);

                // The averages are not refreshed here, since they cover all three ranges at once.
                if (dataList != null)
                    adapterHistorial.updateList(dataList);

                actualizarGrafica();

                break;
            case R.id.btnHistorialSemana:
                currentView = VIEW_WEEK;

                if (customColor.equals("blue")) {
                    btnHistorialSemana.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else if (customColor.equals("pink")) {
                    btnHistorialSemana.setBackgroundColor(getResources().getColor(R.color.colorAccentPink));
                } else {
                    btnHistorialSemana.setBackgroundColor(getResources().getColor(R.color.colorAccentGreen));
                }

                btnHistorialMes.setBackgroundColor(Color.TRANSPARENT);
                btnHistorialTodo.setBackgroundColor(Color.TRANSPARENT);
                dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_WEEK);

                if (dataList != null)
                    adapterHistorial.updateList(dataList);

                actualizarGrafica();

                break;
            case R.id.btnHistorialTodo:
                currentView = VIEW_ALL;

                if (customColor.equals("blue")) {
                    btnHistorialTodo.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                } else if (customColor.equals("pink")) {
                    btnHistorialTodo.setBackgroundColor(getResources().getColor(R.color.colorAccentPink));
                } else {
                    btnHistorialTodo.setBackgroundColor(getResources().getColor(R.color.colorAccentGreen));
                }

                btnHistorialSemana.setBackgroundColor(Color.TRANSPARENT);
                btnHistorialMes.setBackgroundColor(Color.TRANSPARENT);
                dataList = daoRegistro.getRegistroList(DaoRegistro.TYPE_ALL);

                if (dataList != null)
                    adapterHistorial.updateList(dataList);

                actualizarGrafica();
                break;
        }

    }

    @Override
    public void onClick(int position) {
        // Deletes by the record's stored id first, then removes the same position from the list,
        // so the position must still be a valid index into dataList.
        daoRegistro.deleteRegistro(dataList.get(position).getId());
        dataList.remove(position);

        if (dataList != null)
            adapterHistorial.updateList(dataList);

        actualizarGrafica();
        actualizarPromedio();
    }

    /**
     * Builds chart points framed by a zero point named "Inicio" at the start and "Fin" at the end,
     * with one point per record whose value is its cycle count.
     */
    private List<ValueLinePoint> getDataforSeries(){
        List<ValueLinePoint> list = new ArrayList<>();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat shortFormat = new SimpleDateFormat("MMM d", Locale.getDefault());

        list.add(new ValueLinePoint("Inicio",0));

        for (int i = 0; i < dataList.size(); i++) {

            try {
                Registro registro = dataList.get(i);
                // parse reads only the leading year-month-day and ignores the rest, so a stored
                // value with a time after the date, as Detalle writes it, still parses; the label
                // then becomes the month abbreviation and day in the device locale.
                Date date = simpleDateFormat.parse(registro.getDate());
                ValueLinePoint valueLinePoint =
                        new ValueLinePoint(shortFormat.format(date),
                                registro.getNoCiclos());
                list.add(valueLinePoint);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        list.add(new ValueLinePoint("Fin",0));

        return list;
    }

    private void actualizarGrafica(){
        if (dataList != null){
            series.setSeries(getDataforSeries());
            // Clearing first keeps the reused series from being drawn on top of the previous one.
            mCubicValueLineChart.clearChart();
            mCubicValueLineChart.addSeries(series);
            mCubicValueLineChart.startAnimation();
        }

    }

    private void actualizarPromedio(){

        // The indexes run opposite to the screen order: index 2 fills the week field, 1 the month
        // field and 0 the all-time field, so the array must hold at least three values.
        double[] promedios = daoRegistro.getPromedios();

        txtHistorialPromedioSemana.setText(String.format(Locale.getDefault(),"%.2f",promedios[2]));
        txtHistorialPromedioMes.setText(String.format(Locale.getDefault(),"%.2f",promedios[1]));
        txtHistorialPromedioTodo.setText(String.format(Locale.getDefault(),"%.2f",promedios[0]));

    }

}
