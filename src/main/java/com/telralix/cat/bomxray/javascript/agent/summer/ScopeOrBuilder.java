package com.telralix.cat.bomxray.javascript.agent.summer;

import com.google.protobuf.MessageOrBuilder;

/**
 * id and parent_id are uint32 returned as a Java int. Values above 2147483647 come back negative,
 * for example 4294967295 reads as -1; Integer.toUnsignedLong gives the real value.
 */
public interface ScopeOrBuilder extends
    // @@protoc_insertion_point(interface_extends:bomxray.agent.summer.Scope)
    MessageOrBuilder {

  /**
   * <code>uint32 id = 1;</code>
   * @return The id.
   */
  int getId();

  /**
   * <code>.bomxray.agent.summer.ScopeKind kind = 2;</code>
   * @return The enum numeric value on the wire for kind.
   */
  int getKindValue();
  /**
   * <code>.bomxray.agent.summer.ScopeKind kind = 2;</code>
   * @return The kind.
   */
  ScopeKind getKind();

  /**
   * <code>uint32 parent_id = 3;</code>
   * @return Whether the parentId field is set.
   */
  boolean hasParentId();
  /**
   * <code>uint32 parent_id = 3;</code>
   * @return The parentId.
   */
  int getParentId();

  /**
   * <code>.bomxray.agent.summer.Location location = 4;</code>
   * @return Whether the location field is set.
   */
  boolean hasLocation();
  /**
   * <code>.bomxray.agent.summer.Location location = 4;</code>
   * @return The location.
   */
  Location getLocation();
  /**
   * <code>.bomxray.agent.summer.Location location = 4;</code>
   */
  LocationOrBuilder getLocationOrBuilder();

  /**
   * <pre>
   * use resolveCallsites
   * </pre>
   *
   * <code>repeated .bomxray.agent.summer.Callsite callsites = 5;</code>
   */
  java.util.List<Callsite> 
      getCallsitesList();
  /**
   * <pre>
   * use resolveCallsites
   * </pre>
   *
   * <code>repeated .bomxray.agent.summer.Callsite callsites = 5;</code>
   */
  Callsite getCallsites(int index);
  /**
   * <pre>
   * use resolveCallsites
   * </pre>
   *
   * <code>repeated .bomxray.agent.summer.Callsite callsites = 5;</code>
   */
  int getCallsitesCount();
  /**
   * <pre>
   * use resolveCallsites
   * </pre>
   *
   * <code>repeated .bomxray.agent.summer.Callsite callsites = 5;</code>
   */
  java.util.List<? extends CallsiteOrBuilder> 
      getCallsitesOrBuilderList();
  /**
   * <pre>
   * use resolveCallsites
   * </pre>
   *
   * <code>repeated .bomxray.agent.summer.Callsite callsites = 5;</code>
   */
  CallsiteOrBuilder getCallsitesOrBuilder(
      int index);

  /**
   * <code>repeated .bomxray.agent.summer.Binding bindings = 6;</code>
   */
  java.util.List<Binding> 
      getBindingsList();
  /**
   * <code>repeated .bomxray.agent.summer.Binding bindings = 6;</code>
   */
  Binding getBindings(int index);
  /**
   * <code>repeated .bomxray.agent.summer.Binding bindings = 6;</code>
   */
  int getBindingsCount();
  /**
   * <code>repeated .bomxray.agent.summer.Binding bindings = 6;</code>
   */
  java.util.List<? extends BindingOrBuilder> 
      getBindingsOrBuilderList();
  /**
   * <code>repeated .bomxray.agent.summer.Binding bindings = 6;</code>
   */
  BindingOrBuilder getBindingsOrBuilder(
      int index);

  /**
   * <code>.bomxray.agent.summer.Scope.Module module = 10;</code>
   * @return Whether the module field is set.
   */
  boolean hasModule();
  /**
   * <code>.bomxray.agent.summer.Scope.Module module = 10;</code>
   * @return The module.
   */
  Scope.Module getModule();
  /**
   * <code>.bomxray.agent.summer.Scope.Module module = 10;</code>
   */
  Scope.ModuleOrBuilder getModuleOrBuilder();

  /**
   * <code>.bomxray.agent.summer.Scope.Block block = 11;</code>
   * @return Whether the block field is set.
   */
  boolean hasBlock();
  /**
   * <code>.bomxray.agent.summer.Scope.Block block = 11;</code>
   * @return The block.
   */
  Scope.Block getBlock();
  /**
   * <code>.bomxray.agent.summer.Scope.Block block = 11;</code>
   */
  Scope.BlockOrBuilder getBlockOrBuilder();

  /**
   * <code>.bomxray.agent.summer.Scope.Function function = 12;</code>
   * @return Whether the function field is set.
   */
  boolean hasFunction();
  /**
   * <code>.bomxray.agent.summer.Scope.Function function = 12;</code>
   * @return The function.
   */
  Scope.Function getFunction();
  /**
   * <code>.bomxray.agent.summer.Scope.Function function = 12;</code>
   */
  Scope.FunctionOrBuilder getFunctionOrBuilder();

  /**
   * <code>.bomxray.agent.summer.Scope.Class class = 13;</code>
   * @return Whether the class field is set.
   */
  boolean hasClass_();
  /**
   * <code>.bomxray.agent.summer.Scope.Class class = 13;</code>
   * @return The class_.
   */
  Scope.Class getClass_();
  /**
   * <code>.bomxray.agent.summer.Scope.Class class = 13;</code>
   */
  Scope.ClassOrBuilder getClass_OrBuilder();

  /**
   * <code>.bomxray.agent.summer.Scope.Object object = 14;</code>
   * @return Whether the object field is set.
   */
  boolean hasObject();
  /**
   * <code>.bomxray.agent.summer.Scope.Object object = 14;</code>
   * @return The object.
   */
  Scope.Object getObject();
  /**
   * <code>.bomxray.agent.summer.Scope.Object object = 14;</code>
   */
  Scope.ObjectOrBuilder getObjectOrBuilder();

  /**
   * getItCase names which member of the `it` oneof is set. An unset message field reads as its
   * default instance, not null, so check hasModule and the other has methods before trusting a
   * value.
   */
  Scope.ItCase getItCase();
}
