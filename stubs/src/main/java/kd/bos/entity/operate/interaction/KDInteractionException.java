/*
 * Stand-in for the platform's exception that stops an operation to show a form to the user.
 */
package kd.bos.entity.operate.interaction;

public class KDInteractionException extends RuntimeException {

    private final String sponsor;

    private final InteractionContext interactionContext;

    public KDInteractionException(String sponsor, InteractionContext interactionContext) {
        super(sponsor);
        this.sponsor = sponsor;
        this.interactionContext = interactionContext;
    }

    public String getSponsor() {
        return sponsor;
    }

    public InteractionContext getInteractionContext() {
        return interactionContext;
    }
}
