/*
 * Holds shared helpers for reading and writing JSON through one configured Jackson mapper, for
 * creating temporary directories that are deleted when the JVM shuts down, and for making path
 * names free of colons. The mapper is built once in the static block when the class loads. All
 * three JSON methods then share it.
 */
package com.telralix.insight.scan.container.image;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.telralix.insight.scan.container.image.vendor.neuvector.share.ScanResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomUtils {
    /**
     * A Long consumer that discards its argument, for use where a callback is required but nothing
     * should happen.
     */
    public static final Consumer<Long> NOOP_LONG_CONSUMER = ignored -> {};

    private static final Logger log = LoggerFactory.getLogger( CustomUtils.class );

    private static final ObjectMapper OBJECT_MAPPER;

    static {
        OBJECT_MAPPER = new ObjectMapper();
        // The JavaTimeModule lets java.time values be read and written. Turning off
        // FAIL_ON_UNKNOWN_PROPERTIES means JSON fields with no matching Java property are skipped
        // instead of raising an exception.
        OBJECT_MAPPER.registerModule( new JavaTimeModule() );
        OBJECT_MAPPER.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
    }

    public static <T> T readJsonValue( InputStream src, Class<T> valueType ) throws IOException {
        return OBJECT_MAPPER.readValue( src, valueType );
    }

    public static <T> T readJsonValue( String src, Class<T> valueType ) throws IOException {
        return OBJECT_MAPPER.readValue( src, valueType );
    }

    public static String writeValueAsString( Object object ) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString( object );
    }

    public static Path createTempDirectory( String name ) throws ContainerImageScanException {
        try {
            Path tempDir = Files.createTempDirectory( name );
            // Deletion is put off to JVM shutdown, so the directory stays usable for the rest of
            // the run. A hard kill skips the hook and leaves the directory behind.
            Runtime.getRuntime().addShutdownHook( new Thread( () -> {
                try ( Stream<Path> paths = Files.walk( tempDir ) ) {
                    // Reverse order puts each child before its parent (for example "x/a" before
                    // "x"), so each directory is already empty when it is deleted. A failed
                    // File.delete is ignored without any log.
                    paths.sorted( Comparator.reverseOrder() ).map( Path::toFile ).forEach( File::delete );
                }
                catch ( IOException e ) {
                    log.error( "Failed to delete temp directory: {}", tempDir, e );
                }
            } ) );
            return tempDir;
        }
        catch ( IOException e ) {
            // Any I/O failure while creating the directory becomes a scan exception with the
            // file-system error code.
            throw new ContainerImageScanException( ScanResult.ScanErrorCode.SCAN_ERR_FILE_SYSTEM, e );
        }
    }

    public static String sanitizePathname( String pathname ) {
        // For example, "repo:tag" becomes "repo_tag"; a null pathname returns null.
        return StringUtils.replace( pathname, ":", "_" );
    }
}
