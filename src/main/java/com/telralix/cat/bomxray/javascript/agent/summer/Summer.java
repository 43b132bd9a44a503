package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.RuntimeVersion;

public final class Summer {
    private Summer() {}

    public static void registerAllExtensions(ExtensionRegistryLite registry) {}

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor descriptor;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Scope_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Scope_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Scope_Module_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Scope_Module_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Scope_Block_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Scope_Block_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Scope_Function_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Scope_Function_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Scope_Class_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Scope_Class_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Scope_Object_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Scope_Object_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Location_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Location_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Binding_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Binding_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Callsite_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Callsite_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Callsite_Argument_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Callsite_Argument_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Import_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Import_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_Export_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_Export_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_ExportImportNamed_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_ExportImportNamed_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_SummerRequest_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_SummerRequest_fieldAccessorTable;

    static final Descriptors.Descriptor internal_static_bomxray_agent_summer_SummerResponse_descriptor;

    static final GeneratedMessage.FieldAccessorTable internal_static_bomxray_agent_summer_SummerResponse_fieldAccessorTable;

    static  {
        RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4, 28, 2, "", Summer.class.getName());
        String[] descriptorData = new String[]{"\n\fsummer.proto\u0012\u0014bomxray.agent.summer\"\u00e6\u0006\n\u0005Scope\u0012\n\n\u0002id\u0018\u0001 \u0001(\r\u0012-\n\u0004kind\u0018\u0002 \u0001(\u000e2\u001f.bomxray.agent.summer.ScopeKind\u0012\u0016\n\tparent_id\u0018\u0003 \u0001(\rH\u0001\u0088\u0001\u0001\u00125\n\blocation\u0018\u0004 \u0001(\u000b2\u001e.bomxray.agent.summer.LocationH\u0002\u0088\u0001\u0001\u00121\n\tcallsites\u0018\u0005 \u0003(\u000b2\u001e.bomxray.agent.summer.Callsite\u0012/\n\bbindings\u0018\u0006 \u0003(\u000b2\u001d.bomxray.agent.summer.Binding\u00124\n\u0006module\u0018\n \u0001(\u000b2\".bomxray.agent.summer.Scope.ModuleH\u0000\u00122\n\u0005block\u0018\u000b \u0001(\u000b2!.bomxray.agent.summer.Scope.BlockH\u0000\u00128\n\bfunction\u0018\f \u0001(\u000b2$.bomxray.agent.summer.Scope.FunctionH\u0000\u00122\n\u0005class\u0018\r \u0001(\u000b2!.bomxray.agent.summer.Scope.ClassH\u0000\u00124\n\u0006object\u0018\u000e \u0001(\u000b2\".bomxray.agent.summer.Scope.ObjectH\u0000\u001at\n\u0006Module\u0012\f\n\u0004name\u0018\u0001 \u0001(\t\u0012-\n\u0007imports\u0018\u0002 \u0003(\u000b2\u001c.bomxray.agent.summer.Import\u0012-\n\u0007exports\u0018\u0003 \u0003(\u000b2\u001c.bomxray.agent.summer.Export\u001a\u0007\n\u0005Block\u001a\\\n\bFunction\u0012\u0011\n\u0004name\u0018\u0001 \u0001(\tH\u0000\u0088\u0001\u0001\u00124\n\bexported\u0018\u0002 \u0001(\u000e2\".bomxray.agent.summer.ExportedKindB\u0007\n\u0005_name\u001aY\n\u0005Class\u0012\u0011\n\u0004name\u0018\u0001 \u0001(\tH\u0000\u0088\u0001\u0001\u00124\n\bexported\u0018\u0002 \u0001(\u000e2\".bomxray.agent.summer.ExportedKindB\u0007\n\u0005_name\u001a\b\n\u0006ObjectB\u0004\n\u0002itB\f\n\n_parent_idB\u000b\n\t_location\"(\n\bLocation\u0012\f\n\u0004line\u0018\u0001 \u0001(\r\u0012\u000e\n\u0006column\u0018\u0002 \u0001(\r\"m\n\u0007Binding\u0012\f\n\u0004name\u0018\u0001 \u0001(\t\u0012\u0010\n\bscope_id\u0018\u0002 \u0001(\r\u00125\n\blocation\u0018\u0003 \u0001(\u000b2\u001e.bomxray.agent.summer.LocationH\u0000\u0088\u0001\u0001B\u000b\n\t_location\"\u00b7\u0002\n\bCallsite\u0012\u001a\n\rfunction_name\u0018\u0002 \u0001(\tH\u0000\u0088\u0001\u0001\u0012\u0015\n\breceiver\u0018\u0003 \u0001(\tH\u0001\u0088\u0001\u0001\u00125\n\blocation\u0018\u0004 \u0001(\u000b2\u001e.bomxray.agent.summer.LocationH\u0002\u0088\u0001\u0001\u0012\u0015\n\bscope_id\u0018\u0005 \u0001(\rH\u0003\u0088\u0001\u0001\u0012:\n\targuments\u0018\u0006 \u0003(\u000b2'.bomxray.agent.summer.Callsite.Argument\u001a5\n\bArgument\u0012\r\n\u0005index\u0018\u0001 \u0001(\r\u0012\u0011\n\u0004name\u0018\u0002 \u0001(\tH\u0000\u0088\u0001\u0001B\u0007\n\u0005_nameB\u0010\n\u000e_function_nameB\u000b\n\t_receiverB\u000b\n\t_locationB\u000b\n\t_scope_id\"\u00d5\u0001\n\u0006Import\u0012\u000e\n\u0006source\u0018\u0001 \u0001(\t\u0012\u0011\n\u0004kind\u0018\u0002 \u0001(\tH\u0001\u0088\u0001\u0001\u0012\u0014\n\nlocal_name\u0018\n \u0001(\tH\u0000\u0012\u000e\n\u0004star\u0018\u000b \u0001(\bH\u0000\u0012\u0011\n\u0007default\u0018\f \u0001(\tH\u0000\u0012\u0013\n\tnamespace\u0018\r \u0001(\tH\u0000\u00128\n\u0005named\u0018\u000e \u0001(\u000b2'.bomxray.agent.summer.ExportImportNamedH\u0000\u0012\u0011\n\u0007require\u0018\u000f \u0001(\bH\u0000B\u0004\n\u0002itB\u0007\n\u0005_kind\"\u00bc\u0001\n\u0006Export\u0012\u0013\n\u0006source\u0018\u0001 \u0001(\tH\u0001\u0088\u0001\u0001\u0012\u0011\n\u0004kind\u0018\u0002 \u0001(\tH\u0002\u0088\u0001\u0001\u0012\u000e\n\u0004star\u0018\u000b \u0001(\bH\u0000\u0012\u0011\n\u0007default\u0018\f \u0001(\rH\u0000\u0012\u0013\n\tnamespace\u0018\r \u0001(\tH\u0000\u00128\n\u0005named\u0018\u000e \u0001(\u000b2'.bomxray.agent.summer.ExportImportNamedH\u0000B\u0004\n\u0002itB\t\n\u0007_sourceB\u0007\n\u0005_kind\"O\n\u0011ExportImportNamed\u0012\u0012\n\nlocal_name\u0018\u0001 \u0001(\t\u0012\u0013\n\u000bexport_name\u0018\u0002 \u0001(\t\u0012\u0011\n\tas_string\u0018\u0003 \u0001(\b\"\"\n\rSummerRequest\u0012\u0011\n\tfile_path\u0018\u0001 \u0001(\t\"L\n\u000eSummerResponse\u0012\u0011\n\tfile_path\u0018\u0001 \u0001(\t\u0012\u0012\n\nbyte_count\u0018\u0002 \u0001(\u0004\u0012\u0013\n\u000bscope_count\u0018\u0003 \u0001(\r*T\n\tScopeKind\u0012\u000b\n\u0007_UNUSED\u0010\u0000\u0012\n\n\u0006MODULE\u0010\u0001\u0012\t\n\u0005BLOCK\u0010\u0002\u0012\f\n\bFUNCTION\u0010\u0003\u0012\t\n\u0005CLASS\u0010\u0004\u0012\n\n\u0006OBJECT\u0010\u0005*Z\n\fExportedKind\u0012\u0014\n\u0010_UNUSED_EXPORTED\u0010\u0000\u0012\u0010\n\fNOT_EXPORTED\u0010\u0001\u0012\f\n\bEXPORTED\u0010\u0002\u0012\u0014\n\u0010EXPORTED_DEFAULT\u0010\u0003B4\n0com.sonatype.cat.bomxray.javascript.agent.summerP\u0001b\u0006proto3"};
        descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[]{});
        internal_static_bomxray_agent_summer_Scope_descriptor = getDescriptor().getMessageTypes().get(0);
        internal_static_bomxray_agent_summer_Scope_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Scope_descriptor, new String[]{"Id", "Kind", "ParentId", "Location", "Callsites", "Bindings", "Module", "Block", "Function", "Class_", "Object", "It"});
        internal_static_bomxray_agent_summer_Scope_Module_descriptor = internal_static_bomxray_agent_summer_Scope_descriptor.getNestedTypes().get(0);
        internal_static_bomxray_agent_summer_Scope_Module_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Scope_Module_descriptor, new String[]{"Name", "Imports", "Exports"});
        internal_static_bomxray_agent_summer_Scope_Block_descriptor = internal_static_bomxray_agent_summer_Scope_descriptor.getNestedTypes().get(1);
        internal_static_bomxray_agent_summer_Scope_Block_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Scope_Block_descriptor, new String[0]);
        internal_static_bomxray_agent_summer_Scope_Function_descriptor = internal_static_bomxray_agent_summer_Scope_descriptor.getNestedTypes().get(2);
        internal_static_bomxray_agent_summer_Scope_Function_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Scope_Function_descriptor, new String[]{"Name", "Exported"});
        internal_static_bomxray_agent_summer_Scope_Class_descriptor = internal_static_bomxray_agent_summer_Scope_descriptor.getNestedTypes().get(3);
        internal_static_bomxray_agent_summer_Scope_Class_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Scope_Class_descriptor, new String[]{"Name", "Exported"});
        internal_static_bomxray_agent_summer_Scope_Object_descriptor = internal_static_bomxray_agent_summer_Scope_descriptor.getNestedTypes().get(4);
        internal_static_bomxray_agent_summer_Scope_Object_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Scope_Object_descriptor, new String[0]);
        internal_static_bomxray_agent_summer_Location_descriptor = getDescriptor().getMessageTypes().get(1);
        internal_static_bomxray_agent_summer_Location_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Location_descriptor, new String[]{"Line", "Column"});
        internal_static_bomxray_agent_summer_Binding_descriptor = getDescriptor().getMessageTypes().get(2);
        internal_static_bomxray_agent_summer_Binding_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Binding_descriptor, new String[]{"Name", "ScopeId", "Location"});
        internal_static_bomxray_agent_summer_Callsite_descriptor = getDescriptor().getMessageTypes().get(3);
        internal_static_bomxray_agent_summer_Callsite_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Callsite_descriptor, new String[]{"FunctionName", "Receiver", "Location", "ScopeId", "Arguments"});
        internal_static_bomxray_agent_summer_Callsite_Argument_descriptor = internal_static_bomxray_agent_summer_Callsite_descriptor.getNestedTypes().get(0);
        internal_static_bomxray_agent_summer_Callsite_Argument_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Callsite_Argument_descriptor, new String[]{"Index", "Name"});
        internal_static_bomxray_agent_summer_Import_descriptor = getDescriptor().getMessageTypes().get(4);
        internal_static_bomxray_agent_summer_Import_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Import_descriptor, new String[]{"Source", "Kind", "LocalName", "Star", "Default", "Namespace", "Named", "Require", "It"});
        internal_static_bomxray_agent_summer_Export_descriptor = getDescriptor().getMessageTypes().get(5);
        internal_static_bomxray_agent_summer_Export_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_Export_descriptor, new String[]{"Source", "Kind", "Star", "Default", "Namespace", "Named", "It"});
        internal_static_bomxray_agent_summer_ExportImportNamed_descriptor = getDescriptor().getMessageTypes().get(6);
        internal_static_bomxray_agent_summer_ExportImportNamed_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_ExportImportNamed_descriptor, new String[]{"LocalName", "ExportName", "AsString"});
        internal_static_bomxray_agent_summer_SummerRequest_descriptor = getDescriptor().getMessageTypes().get(7);
        internal_static_bomxray_agent_summer_SummerRequest_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_SummerRequest_descriptor, new String[]{"FilePath"});
        internal_static_bomxray_agent_summer_SummerResponse_descriptor = getDescriptor().getMessageTypes().get(8);
        internal_static_bomxray_agent_summer_SummerResponse_fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(internal_static_bomxray_agent_summer_SummerResponse_descriptor, new String[]{"FilePath", "ByteCount", "ScopeCount"});
        descriptor.resolveAllFeaturesImmutable();
    }
}
