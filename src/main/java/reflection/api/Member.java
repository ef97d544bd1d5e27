/*
 * Marker interface joining Classifier and AudioSink, adding no members of its own.
 */
package reflection.api;

public interface Member extends Classifier, AudioSink {
}
