/*
 * Base for client services identified by a string id; two definitions are equal only when they
 * have the same runtime class and equal ids, or both ids are null.
 */
package no.evralia.parko.domain.services;

public class ClientServiceDefinition {
    protected final String id;

    /**
     * Protected, so instances come from subclasses or from this package.
     */
    protected ClientServiceDefinition(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientServiceDefinition that = (ClientServiceDefinition) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
