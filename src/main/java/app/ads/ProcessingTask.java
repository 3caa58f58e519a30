/*
 * Holds two untyped objects, source and sink, and plays a different role for each interface it
 * implements. Each method casts them to the types its role needs, so calling a method on an
 * instance built for another role throws ClassCastException. As a SourceFactory it wraps the
 * sink's byte array around another factory's data source. As a ValueHandler it marks a state and
 * sends the source string on a reporter's channel. As an Action it delivers the sink's event data
 * to a forwarder's target.
 */
package app.ads;

import adcore.Action;
import adcore.ByteArrayHolder;
import adcore.DataSource;
import adcore.DefaultSource;
import adcore.EventData;
import adcore.EventForwarder;
import adcore.Reporter;
import adcore.ResultCallback;
import adcore.ResultValue;
import adcore.SourceFactory;
import adcore.SourceParams;
import adcore.SourceRegistry;
import adcore.StateHolder;
import adcore.ValueHandler;
import adcore.WrappedSource;

import workers.KeyedTask;

public final class ProcessingTask implements SourceFactory, ResultCallback, ValueHandler, Action {
    public final Object sink;
    public final Object source;
    public ProcessingTask(Object sink, Object source) {
        this.sink = sink;
        this.source = source;
    }
    /**
     * Takes source first and sink second, which is the reverse of the two-Object constructor
     * above.
     */
    public ProcessingTask(Object source, Object sink, int variant) {
        this.source = source;
        this.sink = sink;
    }
    public ProcessingTask() {
        // The registry is created first because the KeyedTask is built around it.
        source = new SourceRegistry();
        sink = new KeyedTask(15, source);
    }
    public ProcessingTask(String source, SourceParams sink) {
        this.source = source;
        this.sink = sink;
    }
    public static ProcessingTask createDefault() {
        return new ProcessingTask(new DefaultSource(), new androidx.activity.o_2());
    }
    @Override
    public DataSource create() {
        DataSource dataSource = ((SourceFactory) source).create();
        byte[] bytes = (byte[]) sink;
        // bytes.length supplies the wrapped size, so a null sink throws NullPointerException here.
        return new WrappedSource(new ByteArrayHolder(bytes), bytes.length, dataSource);
    }
    @Override
    public void onSuccess(Object input) {
        ResultValue value = (ResultValue) input;
    }
    @Override
    public void onFailure(Throwable e) {
    }
    @Override
    public void handle(Object input) {
        ((StateHolder) input).marked = true;
        ((Reporter) sink).channel.send((String) source);
    }
    @Override
    public void execute() {
        ((EventForwarder) this.source).target.deliver((EventData) this.sink);
    }
}
