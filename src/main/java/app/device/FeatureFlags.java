/*
 * Seven independent boolean flags, all false on construction; createAllEnabled returns a new
 * instance with every flag set to true.
 */
package app.device;

public final class FeatureFlags
{
	public boolean featureOne = false;
	public boolean featureTwo = false;
	public boolean featureThree = false;
	public boolean featureFour = false;
	public boolean featureFive = false;
	public boolean featureSix = false;
	public boolean featureSeven = false;

	public static FeatureFlags createAllEnabled() {
		FeatureFlags flags = new FeatureFlags();
		flags.featureOne = true;
		flags.featureTwo = true;
		flags.featureThree = true;
		flags.featureFour = true;
		flags.featureFive = true;
		flags.featureSix = true;
		flags.featureSeven = true;
		return flags;
	}
}
