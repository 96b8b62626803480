package sample;

import javax.resource.cci.InteractionSpec;

/**
 * Holds the target function name and the interaction verb. Neither value is checked when it is
 * set.
 */
public class InteractionSpecImpl implements InteractionSpec {

    private String functionName;
    private int interactionVerb;

    /**
     * Gets the fuction name.
     * @return The name of the function.
     */
    public String getFunctionName() {
        return functionName;
    }

    /**
     * Gets the interactionVerb.
     * @return The interactionVerb.
     */
    public int getInteractionVerb() {
        return interactionVerb;
    }

    /**
     * Assigns the function name.
     * @param functionName The name of the function.
     */
    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    /**
     * Assigns the interaction verb
     * @param interactionVerb The Verb value that determines the mode of interaction.
     */
    public void setInteractionVerb(
            int interactionVerb) {
        // Stored as given. Callers pass an InteractionSpec verb constant, as SampleBeanScenario
        // does with SYNC_SEND_RECEIVE.
        this.interactionVerb = interactionVerb;
    }

}
