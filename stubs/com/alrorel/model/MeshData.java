// Stand-in for the missing com.alrorel runtime core (DragonBones 5.0 style): mesh display data (meshes are not read by this stand-in, so slots hold none).
package com.alrorel.model;

public class MeshData {
}
