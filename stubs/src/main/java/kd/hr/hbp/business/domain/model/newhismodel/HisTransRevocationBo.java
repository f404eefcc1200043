/*
 * Stand-in for the HR platform's request to revoke one event on some business objects.
 */
package kd.hr.hbp.business.domain.model.newhismodel;

import java.util.List;

public class HisTransRevocationBo {

    private String entityNumber;

    private Long eventId;

    private List<Long> boId;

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

    public List<Long> getBoId() {
        return boId;
    }

    public void setBoId(List<Long> boId) {
        this.boId = boId;
    }
}
