package com.pb.spectrum.api.security;

import com.pb.spectrum.api.persistence.query.SelectDecorator;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.remoting.RemoteManagerMethod;

import java.util.Collection;
import java.util.Set;

/**
 * Service representing the applications security manager
 */
@RemoteManager(contextName = "PlatformConfiguration",
        beanName = "productSecurityConfigurationManager",
        nodeType = NodeFilter.Runtime,
        destinationType = MessageType.PointToPoint,
        async = false)
public interface ProductSecurityManager {
    /**
     * Name of the Spring bean that implements the {@link ProductSecurityManager} interface in the Platform context
     */
    String BEAN_NAME = "Platform.ProductSecurityManager";

    /**
     * Failed login is reported as ProductAuthenticationException, separate from the
     * ProductSecurityException used by the user and role methods.
     */
    void login(String username, String password) throws ProductAuthenticationException;

    String getCurrentLoggedInUsername();

    String getCurrentLoggedInToken();

    String getSystemToken();

    Collection<AccountInfo> listUsers();

    Set<String> listUserRoles(String username) throws ProductSecurityException;

    void setUserRoles(String username, Set<String> userRoles) throws ProductSecurityException;

    void changePassword(String username, String password) throws ProductSecurityException;

    /**
     * Permissions are varargs, so a call may pass none; unlike unregister, no checked exception is
     * declared.
     */
    void registerControlledEntityType(
            String entityType, ProductSecurityPermission... permissions);

    void unregisterControlledEntityType(String entityType) throws ProductSecurityException;

    /**
     * Creates a {@link ControlledEntity} with the given {@code entityId}s of the given {@code entityType}
     * assigned to the Root node and inheriting permissions from the parent node.
     *
     * @param entityType      the {@link ControlledEntity}s entity type.
     * @param entityId        the id of the {@link ControlledEntity}
     */
    void createControlledEntity(String entityType, String entityId);

    /**
     * Overloads add an explicit parent id, an inheritance flag, or both; the two-argument form
     * documents the Root node as parent with inheritance on.
     */
    void createControlledEntity(String entityType, String entityId, String parentId);

    void createControlledEntity(String entityType, String entityId, boolean inheritPermissions);

    void createControlledEntity(String entityType, String entityId, String parentId,
                                boolean inheritPermissions);

    /**
     * Deletes a {@link ControlledEntity} assigned to a security resource. Only the entity with id
     * {@code entityId} will be deleted, no other children or nodes assigned to the resource will be
     * deleted.
     *
     * @param entityType the {@link ControlledEntity}s entity type.
     * @param entityId   the id of the {@link ControlledEntity}
     */
    @RemoteManagerMethod(async = false, timeout = 120_000L)
    void deleteControlledEntity(String entityType, String entityId);

    /**
     * This method queries the platform as an admin context to retrieve all ids that match the
     * given call and then deletes each item from the query.
     *
     * @param query    {@link SelectDecorator}
     * @throws UnsupportedOperationException if not implemented.
     */
    @RemoteManagerMethod(async = false, timeout = 120_000L)
    default void deleteControlledEntities(final SelectDecorator query) {
        // Every implementation that does not override this fails at call time, even though the
        // remote annotation gives the call its own 120_000L timeout.
        throw new UnsupportedOperationException();
    }

    /**
     * Used to move nodes from one parent to another
     *
     * @param entityType the {@link ControlledEntity}s entity type
     * @param entityId the id of the {@link ControlledEntity}
     * @param newParentId the new parent id of the {@link ControlledEntity}
     */
    void updateParent(String entityType, String entityId, String newParentId);

    /**
     * Updates the name of a {@link ControlledEntity}.
     *
     * @param entityType      the {@link ControlledEntity}s entity type.
     * @param entityId        the id of the {@link ControlledEntity}
     * @param newName         the new name of the {@link ControlledEntity}
     */
    void renameControlledEntity(String entityType, String entityId, String newName);

    /**
     * The copy takes a source name but no new name for the target.
     */
    void copyControlledEntity(String entityType, String sourceId, String targetId, String sourceName);

    void addRole(ProductSecurityRole role);

    /**
     * Overload with an explicit global flag; the single-argument form leaves that choice to the
     * implementing bean.
     */
    void addRole(ProductSecurityRole role, boolean global);

    void addUser(ProductSecurityUser user) throws ProductSecurityException;

    Collection<String> listRoles();

    boolean isRoleReadOnly(String role);

    /**
     * Roles are varargs, so several roles can be tested in one remote call.
     */
    boolean hasAnyRole(String... roles);

    /**
     * Test if the user has the permission {@code permission} for entities of type {@code entityType}
     * with the entity id {@code entityId}
     *
     * @param entityType the {@link ControlledEntity}s entity type.
     * @param entityId   the id of the {@link ControlledEntity}
     * @param permission the permission.
     * @throws ProductSecurityAccessDeniedException if the user doesn't have the permission
     */
    void checkPermission(
            String entityType, String entityId, ProductSecurityPermission permission)
            throws ProductSecurityAccessDeniedException;

    /**
     * Test if the user has the permission {@code permission} for entities of type {@code entityType}
     * with the entity id {@code entityId}
     *
     * @param entityType the {@link ControlledEntity}s entity type.
     * @param entityId   the id of the {@link ControlledEntity}
     * @param permission the permission.
     * @return {@code true} is the user has the {@code permission}; {@code false} otherwise.
     */
    boolean hasPermission(
            String entityType, String entityId, ProductSecurityPermission permission);

    /**
     * Removes items from the {@link Collection} that the user does not have the {@code permission} for.
     *
     * @param collection the collection to be filtered.
     * @param entityType the {@link ControlledEntity}s entity type.
     * @param permission the permission.
     * @param strategy the id retrieval strategy.
     */
    void filterCollection(Collection<?> collection, String entityType, ProductSecurityPermission permission,
        IdRetrievalStrategy strategy);
}
