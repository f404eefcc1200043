/*
 * Stand-in for the HR platform's request to discard history data by business object id.
 */
package kd.hr.hbp.business.domain.model.newhismodel.api;

import java.util.Set;

public class HisDiscardApiBo {

    private Set<Long> boIdSet;

    private String entityNumber;

    private Long eventId;

    public Set<Long> getBoIdSet() {
        return boIdSet;
    }

    public void setBoIdSet(Set<Long> boIdSet) {
        this.boIdSet = boIdSet;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }
}
