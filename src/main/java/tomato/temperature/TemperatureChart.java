/*
 * Shows one user's temperature history as a horizontally pannable line chart. onCreate reads the
 * user index from the intent, loads every UserData and Temperature row, keeps the readings whose
 * userId matches, shows the user's title and latest reading, and then calls setGraphicalView.
 * getGraphicChart builds the dataset first and then the renderer; building the dataset also fills
 * the date list, which is passed to the custom chart view with them. Each reading sits at x
 * position 1, 2, 3… in list order, with a two-line date and time label.
 */
package tomato.temperature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import tomato.temperature.chart.ChartFactoryCustom;
import tomato.temperature.chart.GraphicalView;
import tomato.temperature.sharedpref.TemperaturePreference;
import tomato.temperature.temperature.Utils;
import tomato.temperature.util.PTDLog;

public class TemperatureChart extends Activity {

    private static final String MONTH_DAY_FORMAT = "MM.dd";
    private static final String HOUR_MINUTE_FORMAT = "HH:mm";
    /**
     * With temperature unit 0, these bounds give a y range of 31.5 to 42.9.
     */
    private static final int MIN_THERMO = 31;  //체온 차트 자동 스크롤 조건을 위한 변수
    private static final int MAX_THERMO = 42;  //체온 차트 자동 스크롤 조건을 위한 변수
    /**
     * The number of readings visible in the chart window at once; the x range spans this many unit
     * positions.
     */
    private final int X_AXIS_MAX = 11;  //체온 차트 자동 스크롤 조건을 위한 변수
    private double X_AXIS_CENTER_VALUE = 5;
    List<Temperature> allTemp;
    ImageView backBtnImageView;
    ImageView alarmBtnImageView;
    private ViewGroup mGraphicViewLayout;
    private GraphicalView mGraphicalView;
    private ImageView tipBtn;

    /**
     * 선택한 유저의 체온 데이타
     */
    List<Temperature> userTemp;
    List<UserData> userData;
    /**
     * One array of plotted values per entry in titles, filled in getLineChartDataset.
     */
    List<double[]> values;
    private String[] titles;

    private int X_TOTAL_COUNT = 0;

    private double mChartMaxValue;
    private long userId;
    private String user;
    TextView userTitleView;
    TextView userTemperatureView;
    /**
     * A {month.day, hour:minute} pair for each reading, in userTemp order, appended while the
     * dataset is built and handed to the chart view.
     */
    List<String[]> date;

    /**
     * Utils 클래스
     */
    private Utils mUtils = new Utils();
    /**
     * 화면 그릴 유저 번호
     */
    private int selectUserNum = 0;


    /**
     * xLabel 에 표시할 값들
     */
    private Double[] mXaxisValues = new Double[]{};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is inflated into a window
        // that already has no status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_temperature_chart);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 when the key is absent, so an intent with extras but no
                // "seluser" selects the first user.
                selectUserNum = extras.getInt("seluser");
            } else {
                finish();
                return;
            }
        }

        //Back Button Settings.
        backBtnImageView = (ImageView) findViewById(R.id.main_menu_btn_image_view);
        backBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Alarm Button Settings
        alarmBtnImageView = (ImageView) findViewById(R.id.alarm_btn_image_view);
        alarmBtnImageView.setImageResource(R.drawable.selector_alarm_btn);
        alarmBtnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the alarm settings screen on top of this one; the chart stays on the back
                // stack.
                Intent changeActivityIntent = new Intent(getApplicationContext(),
                        AlarmSettingActivity2.class);
                startActivity(changeActivityIntent);
            }
        });

        mGraphicViewLayout = (ViewGroup) findViewById(R.id.chart_container);

        userTitleView = (TextView) findViewById(R.id.user_text_view);
        userTemperatureView = (TextView) findViewById(R.id.temperature_text_view);

        //Tip Button Settings.
        tipBtn = (ImageView) findViewById(R.id.tip_image_view);
        tipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Redirect function
                String strurl = getResources().getString(R.string.redirect_url);

                // ACTION_VIEW hands the URL from resources to whatever app handles it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strurl));
                startActivity(i);
            }
        });

        //Set Title Values.
        titles = new String[]{getResources().getString(R.string.body_temperature)};
        //List Builder.
        userTemp = new ArrayList<>();
        values = new ArrayList<>();
        date = new ArrayList<>();

        //Set User Title and temperature
        userData = UserData.listAll(UserData.class);
        // selectUserNum is a position in the listAll result, not a record id, so it must be
        // smaller than the number of users.
        userId = userData.get(selectUserNum).getId();
        user = userData.get(selectUserNum).title;
        allTemp = Temperature.listAll(Temperature.class);
        // A linear scan that keeps listAll order; that order becomes the left-to-right order of
        // points and labels.
        for (int i = 0; i < allTemp.size(); i++) {
            if (userId == allTemp.get(i).userId) {
                userTemp.add(allTemp.get(i));
            }
        }
        userTitleView.setText(user);
        // Shows the last matching reading, so userTemp must hold at least one entry here, or
        // get(-1) throws.
        userTemperatureView.setText(mUtils.rtnTempUnitvalue(userTemp.get(userTemp.size() - 1).temperature, true));

        setGraphicalView();
    }

    private void setGraphicalView() {
        // When the factory returns null, the container stays empty.
        mGraphicalView = getGraphicChart();
        if (mGraphicalView != null) {
            // chart view adding
            mGraphicViewLayout.addView(mGraphicalView);
        }
    }


    /**
     * Zoom is off and panning is horizontal only. setXLabels(0) turns off the automatic numeric x
     * labels, so only the text labels from setXLabelText appear.
     */
    public void setChartCommonSettings(XYMultipleSeriesRenderer renderer) {
        renderer.setAntialiasing(true);
        renderer.setLabelsTextSize(getResources().getDimensionPixelSize(R.dimen.chart_label_text_size));
        renderer.setApplyBackgroundColor(true);
        // AChartEngine reads the margins as top, left, bottom, right, so only the left and bottom
        // margins are non-zero.
        renderer.setMargins(new int[]{0, getResources().getDimensionPixelSize(R.dimen.linechart_margin_left), getResources().getDimensionPixelSize(R.dimen.linechart_margin_bottom), 0});
        renderer.setMarginsColor(Color.WHITE);
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(true, false);
        renderer.setShowLegend(false);
        renderer.setXLabels(0);
        renderer.setYLabels(12);
        renderer.setYLabelsPadding(Utils.convertDpToPixel(12f));

    }

    /**
     * Returns a ChartFactoryCustom line chart view built from the dataset and renderer.
     *
     * @return a GraphicalView
     */
    private GraphicalView getGraphicChart() {
        XYMultipleSeriesDataset dataset = getLineChartDataset();
        XYMultipleSeriesRenderer renderer = getLineChartRenderer();
        setChartCommonSettings(renderer);

        return ChartFactoryCustom.getCustomLineChartView(getApplicationContext(), dataset, renderer, date);
    }

    /**
     * @return spannableString (customized x-axis Text)
     */
    private SpannableStringBuilder getCustomText(String msg) {

        // msg must contain at least one newline, or array[1] throws. The span runs from the first
        // occurrence of the second line to the end: for "03.14\n09:30", hour is "09:30" at index
        // 6, so characters 6 to 11 are colored.
        SpannableStringBuilder build = new SpannableStringBuilder(msg);

        //Customize 1st & 2nd line
        String[] array = msg.split("\n");
        String hour = array[1];

        //2nd line - Change font Color
        int color = Color.parseColor("#1180DB");
        build.setSpan(new ForegroundColorSpan(color), msg.indexOf(hour), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return build;
    }

    /**
     * xLabel 수동 세팅 - 각 측정값의 날짜와 시간을 라벨로 표시
     *
     * @param renderer xLabel 을 추가할 renderer
     */
    public void setXLabelText(XYMultipleSeriesRenderer renderer) {
        if (userTemp != null && userTemp.size() > -1) {
            // Reading i gets its label at x = i + 1 to match the series positions; for example,
            // the first reading taken on 03.14 at 09:30 is labeled "03.14\n09:30" at x = 1.
            for (int i = 0; i < userTemp.size(); i++) {
                StringBuilder builder = new StringBuilder(convertDate(userTemp.get(i).date, MONTH_DAY_FORMAT));
                builder.append("\n");
                builder.append(convertDate(userTemp.get(i).date, HOUR_MINUTE_FORMAT));
                renderer.addXTextLabel((i + 1), builder.toString());
            }
        }
    }


    private String convertDate(long milliSeconds, String dateFormat) {

        // A new formatter is made on each call and uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.format(new Date(milliSeconds));
    }

    /**
     * @return chart x-axis, y-axis Plot value 셋팅
     */
    private XYMultipleSeriesDataset getLineChartDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        int pointCount = userTemp.size();
        double[] array = new double[pointCount];

        for (int i = 0; i < pointCount; i++) {
            // The unit-converted value comes back as a string and must parse as a double, or
            // parseDouble throws NumberFormatException.
            array[i] = Double.parseDouble(mUtils.rtnTempUnitvalue(userTemp.get(i).temperature, false));
            PTDLog.i(PTDLog.TAG, "t: " + array[i]);

            String day = convertDate(userTemp.get(i).date, MONTH_DAY_FORMAT);
            String hour = convertDate(userTemp.get(i).date, HOUR_MINUTE_FORMAT);

            // This entry lines up with the value at array[i], so date and the plotted points stay
            // index-aligned.
            date.add(new String[]{day, hour});
        }
        values.add(array);


        // titles holds one entry, so exactly one line series is built.
        for (int i = 0; i < titles.length; i++) { // 타이틀마다 선을 하나씩 그림, 여기서는 1본만
            CategorySeries series = new CategorySeries(titles[i]);
            double[] axisValues = values.get(i);
            for (int k = 0; k < pointCount; k++) {
                PTDLog.i(PTDLog.TAG, "v: " + axisValues[k]);
                series.add(axisValues[k]);
            }
            // toXYSeries puts the k-th value at x = k + 1, which matches the text labels added at
            // i + 1.
            dataset.addSeries(series.toXYSeries()); // 데이터셋에 시리즈를 붙임
        }
        return dataset;
    }

    /**
     * @return ChartFactoryCustom의 Chart View Rendering 셋팅
     */
    private XYMultipleSeriesRenderer getLineChartRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        int pointCount = userTemp.size();

        XYSeriesRenderer lineRenderer = new XYSeriesRenderer();
        lineRenderer.setColor(Color.parseColor("#e77127"));
        lineRenderer.setPointStyle(PointStyle.CIRCLE);
        lineRenderer.setFillPoints(false);
        lineRenderer.setLineWidth(Utils.convertDpToPixel(2.5f));
        lineRenderer.setChartValuesTextSize(Utils.convertDpToPixel(12f));
        lineRenderer.setChartValuesSpacing(Utils.convertDpToPixel(10f));
        lineRenderer.setDisplayChartValues(true);
        // With fewer readings than X_AXIS_MAX, the window is fixed at 0.5 to 11.5. Otherwise it
        // shows the newest readings: with 15 readings, it spans 4.5 to 15.5, which covers
        // positions 5 through 15. The half-unit padding keeps the end points off the axis edges.
        if (pointCount < X_AXIS_MAX) {
            renderer.setXAxisMin(0.5);
            renderer.setXAxisMax(X_AXIS_MAX + 0.5);
        } else {
            renderer.setXAxisMin(pointCount - X_AXIS_MAX + 0.5);
            renderer.setXAxisMax(pointCount + 0.5);
        }

        // Unit 0 uses the MIN_THERMO and MAX_THERMO bounds; any other unit uses the fixed 89.5 to
        // 108.9 range.
        if (TemperaturePreference.get().getTempUnit() == 0) {
            renderer.setYAxisMin(MIN_THERMO + 0.5);
            renderer.setYAxisMax(MAX_THERMO + 0.9);
        } else {
            renderer.setYAxisMin(89.5);
            renderer.setYAxisMax(108.9);
        }

        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setPointSize(getResources().getDimensionPixelSize(R.dimen.linechart_circle_size));
        // The x pan limits of 0.5 and pointCount + 0.5 stop panning just past the first and last
        // readings. The y limits are fixed literals that do not depend on the unit.
        renderer.setPanLimits(new double[]{0.5, pointCount + 0.5, 31.5, 42.5});
        // Adds one date and time label per reading at the same x positions the dataset uses.
        this.setXLabelText(renderer);
        renderer.addSeriesRenderer(lineRenderer);

        return renderer;
    }

}
