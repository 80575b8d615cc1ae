// Stand-in for Fabric Loader's MappingResolver: the stand-in game runs under the names the code uses, so each name maps to itself.
package net.fabricmc.loader.api;

public class MappingResolver {
    /**
     * The namespace is ignored; Fabric Loader translates between namespaces.
     */
    public String mapClassName(String namespace, String className) {
        return className;
    }

    public String unmapClassName(String targetNamespace, String className) {
        return className;
    }

    public String mapFieldName(String namespace, String owner, String name, String descriptor) {
        return name;
    }

    public String mapMethodName(String namespace, String owner, String name, String descriptor) {
        return name;
    }
}
