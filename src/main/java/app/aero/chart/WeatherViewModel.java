/*
 * Holds UI state shared by the chart views and menus as LiveData, one MutableLiveData per value.
 * Views get the single instance scoped to their activity through ViewModelProvider, observe the
 * LiveData returned by the getters and push changes through the setters, each of which calls
 * setValue. setValue notifies active observers even when the value is unchanged, and a newly
 * active observer receives the latest value at once. No field is given an initial value, so
 * getValue returns null until the first set.
 */
package app.aero.chart;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.astro.Location;
import app.astro.LocationRecord;
import app.astro.LocationSlot;

public class WeatherViewModel extends ViewModel {
    /**
     * Every field is final and is written only by its setter's call to setValue.
     */
    private final MutableLiveData<Float> cursorFraction = new MutableLiveData<>();
    /**
     * Unboxing getValue() into a float before setCursorTemperature has run throws
     * NullPointerException.
     */
    private final MutableLiveData<Float> cursorTemperature = new MutableLiveData<>();
    private final MutableLiveData<Integer> mainPage = new MutableLiveData<>();
    private final MutableLiveData<Integer> swipe = new MutableLiveData<>();
    /**
     * Until setSpeedUnit or setTemperatureUnit runs these hold nothing, so AxisLabelView's
     * observers never fire and it keeps its own default of 0.
     */
    private final MutableLiveData<Integer> speedUnit = new MutableLiveData<>();
    private final MutableLiveData<Integer> temperatureUnit = new MutableLiveData<>();
    private final MutableLiveData<Integer> heightUnit = new MutableLiveData<>();
    private final MutableLiveData<Integer> windIcon = new MutableLiveData<>();

    /**
     * setValue keeps the array reference itself, so changing the array's elements after setting it
     * alters what observers read without any notification; only a new setValue call notifies.
     */
    private final MutableLiveData<Float[]> humidityValues = new MutableLiveData<>();
    private final MutableLiveData<Float[]> windValues = new MutableLiveData<>();

    /**
     * Flags start unset rather than false, so an observer added before the first set sees nothing
     * and getValue() returns null.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> isobarsVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> cloudsBorderVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> frontsVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> gustOnlyGround = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> instaVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> inverseVisible = new MutableLiveData<Boolean>();
    private final MutableLiveData<Boolean> isoVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> cclVisible = new MutableLiveData<>();

    /**
     * Holds domain objects by reference; every observer shares the very object passed to the
     * setter.
     */
    private final MutableLiveData<Location> location = new MutableLiveData<Location>();
    private final MutableLiveData<LocationSlot> forecast = new MutableLiveData<LocationSlot>();
    private final MutableLiveData<LocationRecord> locationRecord = new MutableLiveData<LocationRecord>();
    private final MutableLiveData<Integer> titleImage = new MutableLiveData<>();
    private final MutableLiveData<String> heightText = new MutableLiveData<>();

    /**
     * These Integer arrays are stored by reference in the same way as humidityValues.
     */
    private final MutableLiveData<Integer[]> selectedDay= new MutableLiveData<>();
    private final MutableLiveData<Integer[]> hourLabels = new MutableLiveData<>();

    /**
     * Raw-typed holder used purely as a signal; clearResetSignal sets it to null, which still
     * counts as a change and reaches observers as null.
     */
    private final MutableLiveData resetSignal = new MutableLiveData();
    /**
     * setRefreshing takes a boxed Boolean, so unlike loading this can be set to null.
     */
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    /**
     * Boxed Long, so setLocationId(null) is accepted and stored.
     */
    private final MutableLiveData<Long> locationId = new MutableLiveData<>();

    private final MutableLiveData routeSummary = new MutableLiveData();

    /**
     * The cursor position of the chart touched last; the chart views copy it into their own
     * touchX and touchY.
     */
    private final MutableLiveData<Float> touchX = new MutableLiveData<>();
    private final MutableLiveData<Float> touchY = new MutableLiveData<>();
    private final MutableLiveData<Integer[]> dayIndices = new MutableLiveData<>();
    private final MutableLiveData<Integer> selectedPage = new MutableLiveData<>();
    /**
     * WindGraphView redraws and refreshes its status text only when shownPage becomes 4.
     */
    private final MutableLiveData<Integer> shownPage = new MutableLiveData<>();
    private final MutableLiveData<Integer> requestedPage = new MutableLiveData<>();
    private final MutableLiveData<Integer> forecastModel = new MutableLiveData<>();
    private final MutableLiveData<Integer> activeScale = new MutableLiveData<>();

    /**
     * Getters expose the LiveData type, so callers observe through it and change values through
     * the setters.
     */
    public LiveData<Integer> getHeightUnit() {
        return heightUnit;
    }

    public LiveData<Integer> getTemperatureUnit() {
        return temperatureUnit;
    }

    public LiveData<Integer> getSpeedUnit() {
        return speedUnit;
    }

    public LiveData<Boolean> getIsobarsVisible() {
        return isobarsVisible;
    }

    public LiveData<Boolean> getCloudsBorderVisible() {
        return cloudsBorderVisible;
    }

    public LiveData<Boolean> getFrontsVisible() {
        return frontsVisible;
    }

    public LiveData<Boolean> getGustOnlyGround() {
        return gustOnlyGround;
    }

    public LiveData<Boolean> getInstaVisible() {
        return instaVisible;
    }

    public LiveData<Boolean> getInverseVisible() {
        return inverseVisible;
    }

    public LiveData<Boolean> getIsoVisible() {
        return isoVisible;
    }

    public LiveData<Boolean> getCclVisible() {
        return cclVisible;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<Integer> getWindIcon() {
        return windIcon;
    }

    public LiveData<LocationSlot> getForecast() {
        return forecast;
    }

    public LiveData<Integer> getTitleImage() {
        return titleImage;
    }

    public LiveData<String> getHeightText() {
        return heightText;
    }

    /**
     * Raw LiveData, so observers receive untyped values.
     */
    public LiveData getResetSignal() {
        return resetSignal;
    }

    /**
     * Setters are synchronous: observers of an active owner run inside this call before it
     * returns.
     */
    public void setForecast(LocationSlot value) {
        forecast.setValue(value);
    }

    /**
     * The float is autoboxed to Float; WindGraphView's observer copies it into its own touchX
     * without redrawing.
     */
    public void setTouchX(float value) {
        touchX.setValue(value);
    }

    public void setLocationRecord(LocationRecord value) {
        locationRecord.setValue(value);
    }

    public void setHeightText(String value) {
        heightText.setValue(value);
    }

    public void clearResetSignal() {
        resetSignal.setValue(null);
    }

    public LiveData<Float> getTouchY() {
        return touchY;
    }

    public void setTouchY(float value) {
        touchY.setValue(value);
    }

    public void setWindIcon(Integer value) {
        windIcon.setValue(value);
    }

    public void setTitleImage(Integer value) {
        titleImage.setValue(value);
    }

    public void setForecastModel(Integer value) {
        forecastModel.setValue(value);
    }

    public void setActiveScale(Integer value) {
        activeScale.setValue(value);
    }

    /**
     * Like every setter here, calling this off the main thread makes setValue throw
     * IllegalStateException.
     */
    public void setSelectedPage(int value) {
        selectedPage.setValue(value); }
    public void setHourLabels(Integer[] value) {
        hourLabels.setValue(value);
    }
    public void setSelectedDay(Integer[] value) {
        selectedDay.setValue(value);
    }
    public void setShownPage(int value) {
        shownPage.setValue(value);
    }
    public void setRequestedPage(int value) {
        requestedPage.setValue(value);
    }
    public void setMainPage(int value) {
        mainPage.setValue(value);
    }
    public void setSwipe(int value) {
        swipe.setValue(value);
    }
    /**
     * AxisLabelView observes speedUnit and temperatureUnit and redraws on each change.
     */
    public void setSpeedUnit(int value) {
        speedUnit.setValue(value);
    }
    public void setTemperatureUnit(int value) {
        temperatureUnit.setValue(value);
    }
    public void setHeightUnit(int value) {
        heightUnit.setValue(value);
    }
    public void setCursorFraction(float value) {
        cursorFraction.setValue(value);
    }
    public void setCursorTemperature(float value) {
        cursorTemperature.setValue(value);
    }
    /**
     * The primitive boolean parameter means these flags, once set, can never return to null.
     */
    public void setIsobarsVisible(boolean visible) {
        isobarsVisible.setValue(visible);
    }
    public void setCloudsBorderVisible(boolean visible) {
        cloudsBorderVisible.setValue(visible);
    }
    public void setFrontsVisible(boolean value) {
        frontsVisible.setValue(value);
    }
    public void setGustOnlyGround(boolean value) {
        gustOnlyGround.setValue(value);
    }
    public void setInstaVisible(boolean value) {
        instaVisible.setValue(value);
    }
    public void setInverseVisible(boolean value) {
        inverseVisible.setValue(value);
    }
    public void setIsoVisible(boolean value) {
        isoVisible.setValue(value);
    }
    public void setCclVisible(boolean value) {
        cclVisible.setValue(value);
    }
    public void setDayIndices(Integer[] value) {
        dayIndices.setValue(value);
    }
    public void setLoading(boolean value) {
        loading.setValue(value);
    }
    public void setRefreshing(Boolean value) {
        refreshing.setValue(value);
    }
    public void setLocationId(Long value) {
        locationId.setValue(value);
    }
    public void setLocation(Location value) {
        location.setValue(value);
    }

    /**
     * Observers registered with a LifecycleOwner, as WindGraphView does with its context, are
     * dropped automatically when that owner is destroyed.
     */
    public LiveData<Float> getTouchX() {
        return touchX;
    }

    public LiveData<Integer> getRequestedPage() {
        return requestedPage;
    }
    public LiveData<Integer> getSelectedPage() {
        return selectedPage;
    }
    public LiveData<Integer[]> getHourLabels() {
        return hourLabels;
    }
    public LiveData<Integer> getMainPage() {
        return mainPage;
    }
    public LiveData<Float> getCursorFraction() {
        return cursorFraction;
    }
    public LiveData<Integer> getSwipe() {
        return swipe;
    }
    public LiveData<Float> getCursorTemperature() {
        return cursorTemperature;
    }

    public LiveData<Float[]> getHumidityValues() {
        return humidityValues;
    }

    public LiveData<Float[]> getWindValues() {
        return windValues;
    }
    public void setHumidityValues(Float[] value) {
        humidityValues.setValue(value);
    }

    public void setWindValues(Float[] value) {
        windValues.setValue(value);
    }
    public LiveData<Integer[]> getDayIndices() {
        return dayIndices;
    }
    public LiveData<Integer[]> getSelectedDay() {
        return selectedDay;
    }
    public LiveData<Integer> getForecastModel() {
        return forecastModel;
    }
    public LiveData<Integer> getActiveScale() {
        return activeScale;
    }
    public LiveData<Integer> getShownPage() {
        return shownPage;
    }
    public LiveData<Boolean> getRefreshing() {
        return refreshing;
    }
    public LiveData<Long> getLocationId() {
        return locationId;
    }
    public LiveData<Location> getLocation() {
        return location;
    }

    public LiveData getRouteSummary() {
        return routeSummary;
    }
    public LiveData<LocationRecord> getLocationRecord() {
        return locationRecord;
    }
}
