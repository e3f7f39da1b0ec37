package app.aero.chart;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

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
     * Every field is final and is written only by its setter's call to setValue.
     */
    private final MutableLiveData<Float> scaleX = new MutableLiveData<>();
    private final MutableLiveData<Float> scaleY = new MutableLiveData<>();
    private final MutableLiveData<Integer> scrollX = new MutableLiveData<>();
    private final MutableLiveData<Integer> scrollY = new MutableLiveData<>();
    private final MutableLiveData<Integer> viewportStart = new MutableLiveData<>();
    private final MutableLiveData<Integer> viewportEnd = new MutableLiveData<>();
    private final MutableLiveData<Integer> windowSize = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedHour = new MutableLiveData<>();

    private final MutableLiveData<Float[]> xValues = new MutableLiveData<>();
    private final MutableLiveData<Float[]> yValues = new MutableLiveData<>();

    private final MutableLiveData<Boolean> loading = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> labelsVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> unitsVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> gridVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> nightMode = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> windVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> gradientVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> gustVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> cclVisible = new MutableLiveData<>();

    private final MutableLiveData<Location> location = new MutableLiveData<Location>();
    private final MutableLiveData<LocationSlot> forecast = new MutableLiveData<LocationSlot>();
    private final MutableLiveData<LocationRecord> windData = new MutableLiveData<LocationRecord>();
    private final MutableLiveData<Integer> pageIndex = new MutableLiveData<>();
    private final MutableLiveData<String> title = new MutableLiveData<>();

    private final MutableLiveData<Integer[]> tempColors= new MutableLiveData<>();
    private final MutableLiveData<Integer[]> hourLabels = new MutableLiveData<>();

    /**
     * Raw type with no element type, so observers of getResetSignal receive plain Object values.
     */
    private final MutableLiveData resetSignal = new MutableLiveData();
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    private final MutableLiveData<Long> timestamp = new MutableLiveData<>();

    /**
     * Raw type like resetSignal; getRouteSummary returns it untyped.
     */
    private final MutableLiveData routeSummary = new MutableLiveData();

    /**
     * WindGraphView copies minValue into touchX and maxValue into touchY.
     */
    private final MutableLiveData<Float> minValue = new MutableLiveData<>();
    private final MutableLiveData<Float> maxValue = new MutableLiveData<>();
    private final MutableLiveData<Integer[]> selectedIndices = new MutableLiveData<>();
    private final MutableLiveData<Integer> columnWidth = new MutableLiveData<>();
    /**
     * WindGraphView redraws and updates its status text only when this becomes 4.
     */
    private final MutableLiveData<Integer> rowHeight = new MutableLiveData<>();
    private final MutableLiveData<Integer> zoomLevel = new MutableLiveData<>();
    private final MutableLiveData<Integer> dayStart = new MutableLiveData<>();
    private final MutableLiveData<Integer> dayEnd = new MutableLiveData<>();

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

    public LiveData<Boolean> getCclVisible() {
        return cclVisible;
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
        forecast.setValue(value);
    }

    public void setMinValue(float value) {
        minValue.setValue(value);
    }

    public void setWindData(LocationRecord value) {
        windData.setValue(value);
    }

    public void setTitle(String value) {
        title.setValue(value);
    }

    /**
     * Pushes null, so resetSignal observers must accept a null value.
     */
    public void clearResetSignal() {
        resetSignal.setValue(null);
    }

    public LiveData<Float> getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float value) {
        maxValue.setValue(value);
    }

    public void setSelectedHour(Integer value) {
        selectedHour.setValue(value);
    }

    public void setPageIndex(Integer value) {
        pageIndex.setValue(value);
    }

    public void setDayStart(Integer value) {
        dayStart.setValue(value);
    }

    public void setDayEnd(Integer value) {
        dayEnd.setValue(value);
    }

    public void setColumnWidth(int width) {
        columnWidth.setValue(width); }
    public void setHourLabels(Integer[] value) {
        hourLabels.setValue(value);
    }
    public void setTempColors(Integer[] value) {
        tempColors.setValue(value);
    }
    public void setRowHeight(int value) {
        rowHeight.setValue(value);
    }
    public void setZoomLevel(int value) {
        zoomLevel.setValue(value);
    }
    public void setScrollX(int value) {
        scrollX.setValue(value);
    }
    public void setScrollY(int value) {
        scrollY.setValue(value);
    }
    /**
     * AxisLabelView observes viewportStart and viewportEnd and redraws on each change.
     */
    public void setViewportStart(int value) {
        viewportStart.setValue(value);
    }
    public void setViewportEnd(int value) {
        viewportEnd.setValue(value);
    }
    public void setWindowSize(int value) {
        windowSize.setValue(value);
    }
    public void setScaleX(float value) {
        scaleX.setValue(value);
    }
    public void setScaleY(float value) {
        scaleY.setValue(value);
    }
    public void setLabelsVisible(boolean visible) {
        labelsVisible.setValue(visible);
    }
    public void setUnitsVisible(boolean visible) {
        unitsVisible.setValue(visible);
    }
    public void setGridVisible(boolean value) {
        gridVisible.setValue(value);
    }
    public void setNightMode(boolean value) {
        nightMode.setValue(value);
    }
    public void setWindVisible(boolean value) {
        windVisible.setValue(value);
    }
    public void setGradientVisible(boolean value) {
        gradientVisible.setValue(value);
    }
    public void setGustVisible(boolean value) {
        gustVisible.setValue(value);
    }
    public void setCclVisible(boolean value) {
        cclVisible.setValue(value);
    }
    public void setSelectedIndices(Integer[] value) {
        selectedIndices.setValue(value);
    }
    public void setLoading(boolean value) {
        loading.setValue(value);
    }
    public void setRefreshing(Boolean value) {
        refreshing.setValue(value);
    }
    public void setTimestamp(Long value) {
        timestamp.setValue(value);
    }
    public void setLocation(Location value) {
        location.setValue(value);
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
        xValues.setValue(value);
    }

    public void setYValues(Float[] value) {
        yValues.setValue(value);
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
