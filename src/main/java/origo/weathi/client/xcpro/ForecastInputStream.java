/*
 * Deserializes the forecast answer against an allow-list of classes. ObjectInputStream calls
 * resolveClass for every class descriptor it reads, and this override throws InvalidClassException
 * for any name outside the list. readObject therefore fails before such a class is looked up.
 */
package origo.weathi.client.xcpro;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

import origo.weathi.model.ExcCmc;
import origo.weathi.model.ExcEcm;
import origo.weathi.model.ExcGfs;
import origo.weathi.model.ExcIcon;
import origo.weathi.model.ExcWeather;

/**
 * Reads the forecast server's answer: only the classes of the forecast objects (and the short
 * arrays they hold) may be in the stream; any other class is refused before it is loaded.
 */
class ForecastInputStream extends ObjectInputStream {
    /**
     * Names are compared exactly against Class.getName, so the array entries take the JVM names [S
     * and [[S. A field of any other type, including other arrays or boxed numbers, makes the whole
     * read fail.
     */
    private static final List<String> FORECAST_CLASSES = Arrays.asList(
            ExcGfs.class.getName(), ExcIcon.class.getName(), ExcCmc.class.getName(), ExcEcm.class.getName(),
            ExcWeather.class.getName(), short[].class.getName(), short[][].class.getName());

    ForecastInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        if (!FORECAST_CLASSES.contains(desc.getName())) {
            throw new InvalidClassException(desc.getName(), "not a forecast class");
        }
        return super.resolveClass(desc);
    }
}
