package app.aero.chart;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t_2;

import app.astro.Location;
import app.astro.LocationRecord;
import app.astro.LocationSlot;

/**
 * Chart state shared by the views of one activity. AxisLabelView and NavigationMenuView fetch it
 * through ViewModelProvider with the activity as owner, so they get the same instance, which
 * survives configuration changes.
 */
public class WeatherViewModel extends ViewModel {
    /**
     * Every field is final and is written only by its setter's call to o.
     */
    private final t_2<Float> scaleX = new t_2<>();
    private final t_2<Float> scaleY = new t_2<>();
    private final t_2<Integer> scrollX = new t_2<>();
    private final t_2<Integer> scrollY = new t_2<>();
    private final t_2<Integer> viewportStart = new t_2<>();
    private final t_2<Integer> viewportEnd = new t_2<>();
    private final t_2<Integer> windowSize = new t_2<>();
    private final t_2<Integer> selectedHour = new t_2<>();

    private final t_2<Float[]> xValues = new t_2<>();
    private final t_2<Float[]> yValues = new t_2<>();

    private final t_2<Boolean> loading = new t_2<Boolean>();
    private final t_2<Boolean> labelsVisible = new t_2<Boolean>();
    private final t_2<Boolean> unitsVisible = new t_2<Boolean>();
    private final t_2<Boolean> gridVisible = new t_2<Boolean>();
    private final t_2<Boolean> nightMode = new t_2<Boolean>();
    private final t_2<Boolean> windVisible = new t_2<Boolean>();
    private final t_2<Boolean> gradientVisible = new t_2<Boolean>();
    private final t_2<Boolean> gustVisible = new t_2<>();

    private final t_2<Location> location = new t_2<Location>();
    private final t_2<LocationSlot> forecast = new t_2<LocationSlot>();
    private final t_2<LocationRecord> windData = new t_2<LocationRecord>();
    private final t_2<Integer> pageIndex = new t_2<>();
    private final t_2<String> title = new t_2<>();

    private final t_2<Integer[]> tempColors= new t_2<>();
    private final t_2<Integer[]> hourLabels = new t_2<>();

    /**
     * Raw type with no element type, so observers of getResetSignal receive plain Object values.
     */
    private final t_2 resetSignal = new t_2();
    private final t_2<Boolean> refreshing = new t_2<>();
    private final t_2<Long> timestamp = new t_2<>();

    /**
     * Raw type like resetSignal; getRouteSummary returns it untyped.
     */
    private final t_2 routeSummary = new t_2();

    /**
     * WindGraphView copies minValue into touchX and maxValue into touchY.
     */
    private final t_2<Float> minValue = new t_2<>();
    private final t_2<Float> maxValue = new t_2<>();
    private final t_2<Integer[]> selectedIndices = new t_2<>();
    private final t_2<Integer> columnWidth = new t_2<>();
    /**
     * WindGraphView redraws and updates its status text only when this becomes 4.
     */
    private final t_2<Integer> rowHeight = new t_2<>();
    private final t_2<Integer> zoomLevel = new t_2<>();
    private final t_2<Integer> dayStart = new t_2<>();
    private final t_2<Integer> dayEnd = new t_2<>();

    /**
     * Getters hand the field out typed as LiveData, so callers see only the LiveData API.
     */
    public LiveData<Integer> getWindowSize() {
        return windowSize;
    }

    public LiveData<Integer> getViewportEnd() {
        return viewportEnd;
    }

    public LiveData<Integer> getViewportStart() {
        return viewportStart;
    }

    public LiveData<Boolean> getLabelsVisible() {
        return labelsVisible;
    }

    public LiveData<Boolean> getUnitsVisible() {
        return unitsVisible;
    }

    public LiveData<Boolean> getGridVisible() {
        return gridVisible;
    }

    public LiveData<Boolean> getNightMode() {
        return nightMode;
    }

    public LiveData<Boolean> getWindVisible() {
        return windVisible;
    }

    public LiveData<Boolean> getGradientVisible() {
        return gradientVisible;
    }

    public LiveData<Boolean> getGustVisible() {
        return gustVisible;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Integer> getSelectedHour() {
        return selectedHour;
    }

    public LiveData<LocationSlot> getForecast() {
        return forecast;
    }

    public LiveData<Integer> getPageIndex() {
        return pageIndex;
    }

    public LiveData<String> getTitle() {
        return title;
    }

    public LiveData getResetSignal() {
        return resetSignal;
    }

    /**
     * Object setters pass null through; the int, float and boolean setters box their argument.
     */
    public void setForecast(LocationSlot value) {
        forecast.o(value);
    }

    public void setMinValue(float value) {
        minValue.o(value);
    }

    public void setWindData(LocationRecord value) {
        windData.o(value);
    }

    public void setTitle(String value) {
        title.o(value);
    }

    /**
     * Pushes null, so resetSignal observers must accept a null value.
     */
    public void clearResetSignal() {
        resetSignal.o(null);
    }

    public LiveData<Float> getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float value) {
        maxValue.o(value);
    }

    public void setSelectedHour(Integer value) {
        selectedHour.o(value);
    }

    public void setPageIndex(Integer value) {
        pageIndex.o(value);
    }

    public void setDayStart(Integer value) {
        dayStart.o(value);
    }

    public void setDayEnd(Integer value) {
        dayEnd.o(value);
    }

    public void setColumnWidth(int width) {
        columnWidth.o(width); }
    public void setHourLabels(Integer[] value) {
        hourLabels.o(value);
    }
    public void setRowHeight(int value) {
        rowHeight.o(value);
    }
    public void setZoomLevel(int value) {
        zoomLevel.o(value);
    }
    public void setScrollX(int value) {
        scrollX.o(value);
    }
    public void setScrollY(int value) {
        scrollY.o(value);
    }
    /**
     * AxisLabelView observes viewportStart and viewportEnd and redraws on each change.
     */
    public void setViewportStart(int value) {
        viewportStart.o(value);
    }
    public void setViewportEnd(int value) {
        viewportEnd.o(value);
    }
    public void setWindowSize(int value) {
        windowSize.o(value);
    }
    public void setScaleX(float value) {
        scaleX.o(value);
    }
    public void setScaleY(float value) {
        scaleY.o(value);
    }
    public void setLabelsVisible(boolean visible) {
        labelsVisible.o(visible);
    }
    public void setUnitsVisible(boolean visible) {
        unitsVisible.o(visible);
    }
    public void setGridVisible(boolean value) {
        gridVisible.o(value);
    }
    public void setNightMode(boolean value) {
        nightMode.o(value);
    }
    public void setWindVisible(boolean value) {
        windVisible.o(value);
    }
    public void setGradientVisible(boolean value) {
        gradientVisible.o(value);
    }
    public void setGustVisible(boolean value) {
        gustVisible.o(value);
    }
    public void setSelectedIndices(Integer[] value) {
        selectedIndices.o(value);
    }
    public void setLoading(boolean value) {
        loading.o(value);
    }
    public void setRefreshing(Boolean value) {
        refreshing.o(value);
    }
    public void setTimestamp(Long value) {
        timestamp.o(value);
    }
    public void setLocation(Location value) {
        location.o(value);
    }

    public LiveData<Float> getMinValue() {
        return minValue;
    }

    public LiveData<Integer> getZoomLevel() {
        return zoomLevel;
    }
    public LiveData<Integer> getColumnWidth() {
        return columnWidth;
    }
    public LiveData<Integer[]> getHourLabels() {
        return hourLabels;
    }
    public LiveData<Integer> getScrollX() {
        return scrollX;
    }
    public LiveData<Float> getScaleX() {
        return scaleX;
    }
    public LiveData<Integer> getScrollY() {
        return scrollY;
    }
    public LiveData<Float> getScaleY() {
        return scaleY;
    }

    public LiveData<Float[]> getXValues() {
        return xValues;
    }

    public LiveData<Float[]> getYValues() {
        return yValues;
    }
    public void setXValues(Float[] value) {
        xValues.o(value);
    }

    public void setYValues(Float[] value) {
        yValues.o(value);
    }
    public LiveData<Integer[]> getSelectedIndices() {
        return selectedIndices;
    }
    public LiveData<Integer[]> getTempColors() {
        return tempColors;
    }
    public LiveData<Integer> getDayStart() {
        return dayStart;
    }
    public LiveData<Integer> getDayEnd() {
        return dayEnd;
    }
    public LiveData<Integer> getRowHeight() {
        return rowHeight;
    }
    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }
    public LiveData<Long> getTimestamp() {
        return timestamp;
    }
    public LiveData<Location> getLocation() {
        return location;
    }

    public LiveData getRouteSummary() {
        return routeSummary;
    }
    public LiveData<LocationRecord> getWindData() {
        return windData;
    }
}
