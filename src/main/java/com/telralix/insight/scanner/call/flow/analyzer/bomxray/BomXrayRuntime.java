/*
 * Wires one shared set of bytecode-model factories together and exposes them through a few entry
 * points: workspace builders, class inspectors, and parsers for method names and signatures. The
 * leaf factories (types, class names, field and method names, descriptors, qualifiers) feed
 * memberHandleFactory and instructionsFactory, which feed boneGraphFactory, then
 * methodBodyFactory, then classFactory. createClassInspector pairs classFactory with
 * classNodeFactory. Fields are built once per runtime and shared by everything it hands out, while
 * the three providers create a new object on each call.
 */
package com.telralix.insight.scanner.call.flow.analyzer.bomxray;

import com.telralix.cat.bomxray.asm.ClassInspector;
import com.telralix.cat.bomxray.asm.ClassNodeFactory;
import com.telralix.cat.bomxray.asm.MethodContextFactory;
import com.telralix.cat.bomxray.asm.bone.BoneConstantManager;
import com.telralix.cat.bomxray.asm.bone.BoneExpressionFactory;
import com.telralix.cat.bomxray.asm.bone.BoneGraphFactory;
import com.telralix.cat.bomxray.asm.bone.BoneLabelManager;
import com.telralix.cat.bomxray.asm.bone.BoneMethodBodyFactory;
import com.telralix.cat.bomxray.asm.instruction.InstructionsFactory;
import com.telralix.cat.bomxray.asm.skeleton.ClassFactory;
import com.telralix.cat.bomxray.asm.skeleton.ClassFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.ClassNameFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.ClassQualifiersFactory;
import com.telralix.cat.bomxray.asm.skeleton.ClassQualifiersFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.ClassVersionFactory;
import com.telralix.cat.bomxray.asm.skeleton.ClassVersionFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.FieldDescriptorFactory;
import com.telralix.cat.bomxray.asm.skeleton.FieldDescriptorFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.FieldNameFactory;
import com.telralix.cat.bomxray.asm.skeleton.FieldNameFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.FieldQualifiersFactory;
import com.telralix.cat.bomxray.asm.skeleton.FieldQualifiersFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.GenericSignatureFactory;
import com.telralix.cat.bomxray.asm.skeleton.GenericSignatureFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.MemberHandleFactory;
import com.telralix.cat.bomxray.asm.skeleton.MemberHandleFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.MethodBodyFactory;
import com.telralix.cat.bomxray.asm.skeleton.MethodDescriptorFactory;
import com.telralix.cat.bomxray.asm.skeleton.MethodDescriptorFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.MethodNameFactory;
import com.telralix.cat.bomxray.asm.skeleton.MethodNameFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.MethodQualifiersFactory;
import com.telralix.cat.bomxray.asm.skeleton.MethodQualifiersFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.MethodSignatureFactory;
import com.telralix.cat.bomxray.asm.skeleton.MethodSignatureFactoryImpl;
import com.telralix.cat.bomxray.asm.skeleton.TypeFactory;
import com.telralix.cat.bomxray.asm.skeleton.TypeFactoryImpl;
import com.telralix.cat.bomxray.callgraph.CallgraphFactory;
import com.telralix.cat.bomxray.common.log.Level;
import com.telralix.cat.bomxray.common.text.MoreStrings;
import com.telralix.cat.bomxray.skeleton.ClassNameFactory;
import com.telralix.cat.bomxray.skeleton.MethodName;
import com.telralix.cat.bomxray.skeleton.MethodSignature;
import com.telralix.cat.bomxray.skeleton.type.TypeCompatibilityResolver;
import com.telralix.cat.bomxray.skeleton.type.java.JavaTypeCompatibilityResolver;
import com.telralix.cat.bomxray.skeleton.type.java.JavaTypeGraphFactory;
import com.telralix.cat.bomxray.workspace.builder.WorkspaceBuilder;

import jakarta.inject.Provider;

public class BomXrayRuntime
{
    private final TypeFactory typeFactory = new TypeFactoryImpl();

    /**
     * The resolver builds on its own JavaTypeGraphFactory rather than on any field here, and it is
     * handed only to boneGraphFactory.
     */
    private final TypeCompatibilityResolver typeCompatibilityResolver = new JavaTypeCompatibilityResolver(
        new JavaTypeGraphFactory()
    );

    private final ClassVersionFactory classVersionFactory = new ClassVersionFactoryImpl();

    /**
     * classNameFactory uses typeFactory, so it must stay declared below it, because Java runs
     * field initializers top to bottom and rejects a forward reference; the same holds for every
     * field that uses fields above it.
     */
    private final ClassNameFactory classNameFactory = new ClassNameFactoryImpl(typeFactory);

    private final GenericSignatureFactory genericSignatureFactory =
        new GenericSignatureFactoryImpl();

    private final ClassQualifiersFactory classQualifiersFactory =
        new ClassQualifiersFactoryImpl();

    private final FieldQualifiersFactory fieldQualifiersFactory =
        new FieldQualifiersFactoryImpl();

    private final FieldNameFactory fieldNameFactory =
        new FieldNameFactoryImpl();

    private final FieldDescriptorFactory fieldDescriptorFactory =
        new FieldDescriptorFactoryImpl(typeFactory);

    private final MethodQualifiersFactory methodQualifiersFactory =
        new MethodQualifiersFactoryImpl();

    private final MethodNameFactory methodNameFactory =
        new MethodNameFactoryImpl();

    private final MethodDescriptorFactory methodDescriptorFactory =
        new MethodDescriptorFactoryImpl(typeFactory);

    /**
     * parseMethodSignature goes through this composite of the class-name, method-name and
     * descriptor factories, while parseMethodName uses methodNameFactory alone, so both parsers
     * share one methodNameFactory.
     */
    private final MethodSignatureFactory methodSignatureFactory = new MethodSignatureFactoryImpl(
        classNameFactory, methodNameFactory, methodDescriptorFactory
    );

    private final MethodContextFactory methodContextFactory = new MethodContextFactory(typeFactory);

    /**
     * Member handles reuse the same name and descriptor factories as the parsers, so names are
     * turned into objects by the same instances wherever they appear.
     */
    private final MemberHandleFactory memberHandleFactory = new MemberHandleFactoryImpl(
        classNameFactory, fieldNameFactory, fieldDescriptorFactory, methodNameFactory, methodDescriptorFactory
    );

    private final InstructionsFactory instructionsFactory =
        new InstructionsFactory(typeFactory, methodContextFactory);

    /**
     * Unlike the other fields, these providers make a fresh object on every get(), so each request
     * from boneGraphFactory gets its own label manager, constant manager or expression factory,
     * while the factories they capture stay shared.
     */
    private final Provider<BoneLabelManager> labelManagerProvider =
        BoneLabelManager::new;

    private final Provider<BoneConstantManager> constantManagerProvider = () ->
        new BoneConstantManager(typeFactory);

    private final Provider<BoneExpressionFactory> expresesionFactoryProvider = () -> new BoneExpressionFactory(
        typeFactory, classNameFactory, fieldNameFactory, fieldDescriptorFactory, methodNameFactory,
        methodDescriptorFactory
    );

    /**
     * boneGraphFactory collects most of the shared factories plus the three providers, so any
     * change to a leaf factory reaches method bodies through here.
     */
    private final BoneGraphFactory boneGraphFactory = new BoneGraphFactory(
        typeFactory, typeCompatibilityResolver, classNameFactory, methodNameFactory, methodDescriptorFactory,
        memberHandleFactory, methodContextFactory, labelManagerProvider,
        constantManagerProvider, expresesionFactoryProvider
    );

    /**
     * Method bodies combine decoded instructions with bone graphs, and this factory is the last
     * argument to classFactory.
     */
    private final MethodBodyFactory methodBodyFactory =
        new BoneMethodBodyFactory(instructionsFactory, boneGraphFactory);

    private final ClassFactory classFactory = new ClassFactoryImpl(
        classVersionFactory, classNameFactory, genericSignatureFactory, classQualifiersFactory,
        fieldQualifiersFactory, fieldNameFactory, fieldDescriptorFactory, methodQualifiersFactory,
        methodNameFactory, methodDescriptorFactory, methodBodyFactory
    );

    private final ClassNodeFactory classNodeFactory =
        new ClassNodeFactory(0, Level.TRACE);

    public String getVersion() {
        // The package of CallgraphFactory carries the bomxray implementation version
        String version = MoreStrings.blankToNull(CallgraphFactory.class.getPackage().getImplementationVersion());
        // When the lookup yields null, for example when no implementation version is present, the
        // literal "unknown-version" is returned instead.
        return version != null ? version : "unknown-version";
    }

    /**
     * Each call returns a new builder, but all builders from one runtime share its
     * classNameFactory.
     */
    public WorkspaceBuilder createWorkspaceBuilder() {
        return new WorkspaceBuilder(classNameFactory);
    }

    /**
     * Each call returns a new inspector, while every inspector from this runtime shares
     * classNodeFactory, classFactory and all factories held beneath them.
     */
    public ClassInspector createClassInspector() {
        return new ClassInspector(classNodeFactory, classFactory);
    }

    public MethodName parseMethodName(final String methodName) {
        return methodNameFactory.apply(methodName);
    }

    public MethodSignature parseMethodSignature(final String methodSignature) {
        return methodSignatureFactory.apply(methodSignature);
    }
}
