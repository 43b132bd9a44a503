package com.telralix.cat.bomxray.java.callflow2.workspace2

/**
 * In-memory representation of a Java workspace consisting of containers, classes, methods and type hierarchy.
 * More importantly, this skeleton provides class-lineage; all types extended directly or indirectly by a class, and all interfaces implemented directly or indirectly by a class.
 */
class Workspace2 internal constructor(

    /** The containers found during scanning */
    private val containers: List<WorkspaceContainer>,

    /** The classes found during scanning */
    private val classes: Map<WorkspaceClassName, WorkspaceClass>,

    /** Names of the classes that are instantiated */
    private val instantiatedClassNames: Set<WorkspaceClassName>,

    private val extenders: Map<WorkspaceClassName, Set<WorkspaceClass>>,

    private val implementors: Map<WorkspaceClassName, Set<WorkspaceClass>>,
) {

    /** Returns the number of containers found */
    val containerCount: Int
        get() = containers.size

    /** Returns a sequence of containers found */
    fun containers(predicate: (WorkspaceContainer) -> Boolean = { true }) = containers.asSequence().filter(predicate)


    /** Returns the number of classes found */
    val classCount: Int
        get() = classes.size


    /** Returns a sequence of classes found */
    fun classes(predicate: (WorkspaceClass) -> Boolean = { true }) = classes.values
        .asSequence()
        .filter(predicate)

    /** Returns the skeleton of the class with the given name (or `null` if not found) */
    fun classOrNull(className: WorkspaceClassName): WorkspaceClass? = classes[className]

    /** Returns a sequence of all subclasses */
    fun extendersOf(className: WorkspaceClassName): Sequence<WorkspaceClass> = extenders[className]?.asSequence() ?: emptySequence()

    /** Returns a sequence of all superclasses */
    fun supersOf(className: WorkspaceClassName): Sequence<WorkspaceClass> = classOrNull(className)
        ?.allExtends?.asSequence()
        ?.mapNotNull { classOrNull(it) }
        ?: emptySequence()

    /** Returns a sequence of all implementors of the given interface */
    fun implementorsOf(className: WorkspaceClassName): Sequence<WorkspaceClass> = implementors[className]?.asSequence() ?: emptySequence()

    /** Returns a sequence of all *super-interfaces*, i.e. interfaces implemented directly by this class, or indirectly via already implemented interfaces. */
    fun interfacesOf(className: WorkspaceClassName): Sequence<WorkspaceClass> = classOrNull(className)
        ?.allImplements?.asSequence()
        ?.mapNotNull { classOrNull(it) }
        ?: emptySequence()

    /** Returns the class itself (if known), followed by its implementors and extenders */
    fun assignableTo(className: WorkspaceClassName): Sequence<WorkspaceClass> {
        // Implementors come before extenders. A class found in both maps is yielded twice, because
        // the two sequences are concatenated without removing duplicates.
        val descendants = implementorsOf(className)
            .plus(extendersOf(className))
        // An unknown name still yields its descendants, so a class missing from the workspace can
        // have known implementors and extenders.
        return classOrNull(className)?.let { sequenceOf(it).plus(descendants) } ?: descendants
    }


    /** Returns a sequence of classes starting with this class, then its super-classes, each one inheriting from the previous one */
    fun lineageOf(className: WorkspaceClassName): Sequence<WorkspaceClass> {
        // An unknown class gives an empty lineage, even when other classes name it in their
        // extends lists.
        val klass = classOrNull(className) ?: return emptySequence()
        // Ancestors keep the order of allExtends. Names with no known class are dropped, so the
        // chain can skip entries if a superclass was not scanned. Before hierarchy resolution,
        // allExtends is empty and only the class itself is returned.
        val ancestry = klass.allExtends.asSequence().mapNotNull { classOrNull(it) }
        // The class itself always comes first, so a known class always yields at least one
        // element.
        return sequenceOf(klass).plus(ancestry)
    }


    /** Returns the method with the given signature (or `null` if not found) */
    fun methodOrNull(signature: WorkspaceMethodSignature): WorkspaceMethod? = classOrNull(signature.owner)
        ?.methods
        ?.firstOrNull { it.name == signature.name && it.descriptor == signature.descriptor }


    /** Returns the number of methods found */
    val methodCount: Int
        get() = classes.values.sumOf { it.methods.size }

    /** Returns a sequence of all methods matching given predicates */
    fun methods(classes: (WorkspaceClass) ->Boolean = { true }, methods: (WorkspaceMethod) ->Boolean = { true }): Sequence<WorkspaceMethod> =
        this.classes(classes)
            .flatMap { it.methods.filter(methods) }


    /** Tells if a class is instantiated */
    fun isInstantiated(className: WorkspaceClassName): Boolean = instantiatedClassNames.contains(className)
}
