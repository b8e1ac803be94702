/*
 * Holds what a probe of one input found: program number, service name, provider, format and its
 * streams. The Builder is an inner instance that writes straight into its enclosing InputInfo. As
 * a result, build returns that same object rather than a copy, and any setter called after build
 * still changes it.
 */
package ru.cymebex.FFMPEG4J;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stores information about input.
 * Any field never set by the builder keeps "Unknown" or 0.
 */
public final class InputInfo {
    //Program number
    private int programNumber = 0;

    //Name of the service
    private String serviceName = "Unknown";

    //Name of the service provider
    private String serviceProvider = "Unknown";

    //Streams that bound together in the input.
    private List<StreamInfo> streams = new ArrayList<>();
    private String format = "Unknown";

    public int getProgramNumber() {
        return programNumber;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    /**
     * List.copyOf returns an unmodifiable snapshot, so callers cannot change the stream list. It
     * throws NullPointerException if a null stream was ever added.
     */
    public Collection<StreamInfo> getStreams() {
        return List.copyOf(streams);
    }

    private InputInfo() {
    }

    //Create builder
    public static Builder create() {
        // The private constructor makes this the only way to get an instance. The InputInfo is
        // created first so the builder has an enclosing object to write into.
        return new InputInfo().new Builder();
    }

    public String getFormat() {
        return format;
    }

    public class Builder {
        private Builder() {
        }

        public Builder setProgramNumber(int programNumber) {
            InputInfo.this.programNumber = programNumber;
            return this;
        }

        public Builder setFormat(String format) {
            InputInfo.this.format = format;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            InputInfo.this.serviceName = serviceName;
            return this;
        }

        public Builder setServiceProvider(String serviceProvider) {
            InputInfo.this.serviceProvider = serviceProvider;
            return this;
        }

        public Builder addStream(StreamInfo stream) {
            // Streams keep the order they were added in. Duplicates are not filtered.
            InputInfo.this.streams.add(stream);
            return this;
        }

        //build entity
        public InputInfo build() {
            // Returns the same instance every time. Reusing the builder therefore mutates
            // InputInfo objects that were already returned.
            return InputInfo.this;
        }
    }

    @Override
    public String toString() {
        return "InputInfo{" +
                "programNumber=" + programNumber +
                ", serviceName='" + serviceName + '\'' +
                ", serviceProvider='" + serviceProvider + '\'' +
                ", streams=" + streams +
                ", format='" + format + '\'' +
                '}';
    }
}
